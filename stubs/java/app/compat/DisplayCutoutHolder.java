// Stand-in for androidx.core.view.DisplayCutoutCompat: the framework cutout it wraps.
package app.compat;

import android.view.DisplayCutout;

public final class DisplayCutoutHolder {
    public final DisplayCutout platform;

    public DisplayCutoutHolder(DisplayCutout platform) {
        this.platform = platform;
    }
}
