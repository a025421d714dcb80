// Stand-in for WindowInsetsControllerCompat.Impl30: bar appearance through the window's insets controller.
package b0;

import android.view.Window;
import android.view.WindowInsetsController;

public final class l1_2 extends a.a_2 {
    public final Window window;

    public l1_2(Window window) {
        this.window = window;
    }

    @Override
    public void u(boolean light) {
        int flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        window.getInsetsController().setSystemBarsAppearance(light ? flag : 0, flag);
    }

    @Override
    public void t(boolean light) {
        int flag = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        window.getInsetsController().setSystemBarsAppearance(light ? flag : 0, flag);
    }
}
