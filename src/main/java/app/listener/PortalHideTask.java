package app.listener;

import android.view.View;

/**
 * Deferred shell action: mode 0 hides the exit hint, otherwise finishes hiding the shell after its fade.
 */
public final class PortalHideTask implements Runnable {

    public final ShellOverlay overlay;
    public final int mode;

    public PortalHideTask(ShellOverlay overlay, int mode) {
        this.mode = mode;
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                overlay.hideExitToast();
                break;
            default:
                ShellOverlay overlay = this.overlay;
                // The shell may have been shown again during the fade; then it stays visible.
                if (!overlay.shellVisible) {
                    overlay.container.setVisibility(View.GONE);
                    overlay.applyBarColors(false);
                }

        }
    }
}
