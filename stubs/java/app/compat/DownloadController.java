// Stand-in for androidx.core.view.WindowInsetsCompat: framework insets with per-type overrides.
package app.compat;

import android.view.View;
import android.view.WindowInsets;

import graphics.EdgeInsets;

public final class DownloadController {
    public final WindowInsets platform;
    public final Impl impl = new Impl();

    public DownloadController(WindowInsets platform) {
        this.platform = platform;
    }

    // toWindowInsets
    public WindowInsets platformInsets() {
        return platform;
    }

    // toWindowInsetsCompat; the view is not needed here
    public static DownloadController fromPlatform(WindowInsets insets, View view) {
        return new DownloadController(insets);
    }

    public static final class Impl {
        public EdgeInsets[] overriddenInsets;

        public void applyOverriddenInsets(EdgeInsets[] insets) {
            overriddenInsets = insets;
        }
    }
}
