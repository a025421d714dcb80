/*
 * Static pass-through that hands the decor-fits flag straight to the given window, with no checks
 * of its own.
 */
package app.compat;

import android.view.Window;

public abstract class DecorFitsCompat {
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
