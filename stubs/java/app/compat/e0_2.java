// Stand-in for androidx.core.view.ViewCompat's insets listener setter.
package app.compat;

import android.view.View;

public final class e0_2 {
    // setOnApplyWindowInsetsListener
    public static void u(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
