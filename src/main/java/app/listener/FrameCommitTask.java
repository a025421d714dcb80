/*
 * Clears the back-navigation flag and calls resetToState with 7 and the token. It does so only if
 * the WebView is still current, the token still matches and back navigation is still in progress;
 * otherwise it does nothing.
 */
package app.listener;

import android.webkit.WebView;

import com.syvirel.technician.MainActivity;

public final class FrameCommitTask implements Runnable {
    public final MainActivity activity;
    public final long token;
    public final WebView webView;

    public FrameCommitTask(MainActivity activity, WebView webView, long token) {
        this.activity = activity;
        this.webView = webView;
        this.token = token;
    }

    @Override
    public final void run() {
        if (activity.isCurrentView(webView)
                && activity.navigationState.matchesToken(token)
                && activity.backNavigating) {
            activity.backNavigating = false;
            activity.resetToState(7, token);
        }
    }
}
