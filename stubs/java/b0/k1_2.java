// Stand-in for WindowInsetsControllerCompat.Impl26: bar appearance through the decor view's system UI flags.
package b0;

import android.view.View;
import android.view.Window;

public final class k1_2 extends a.a_2 {
    public final Window window;

    public k1_2(Window window) {
        this.window = window;
    }

    @Override
    public void u(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void t(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }

    /**
     * This sets only the system UI flag; for a light bar the library also clears the translucent
     * bar window flag.
     */
    private void setFlag(int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
