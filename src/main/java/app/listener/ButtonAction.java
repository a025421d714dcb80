/*
 * Runs one of four UI actions on the activity, chosen by the actionId given at construction. Id 0
 * resets navigation and reports pending history to the page, 1 opens the biometric prompt, 2 opens
 * the password prompt, and any other id opens the notification's target once unlocked.
 */
package app.listener;

import com.syvirel.technician.MainActivity;

public final class ButtonAction implements Runnable {
    public final int actionId;
    public final MainActivity activity;

    public ButtonAction(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                if (!activity.historyStack.hasPending()) {
                    activity.resetNavigation();
                }
                // hasPending is read again after any reset, so the page sees the state that
                // results from it.
                activity.runScript("window.syvirelHybridWatch?.(" + activity.historyStack.hasPending() + ")");
                break;
            case 1:
                activity.authenticateBiometric(false, false);
                break;
            case 2:
                activity.showPasswordPrompt(false);
                break;
            default:
                if (!activity.locked) {
                    if (activity.webView == null) {
                        // Without a WebView, the request is remembered in openJobsPending and the
                        // view is restored first.
                        activity.openJobsPending = true;
                        activity.restoreWebView();
                    } else {
                        activity.handleNotificationIntent();
                    }
                }
                break;
        }
    }
}
