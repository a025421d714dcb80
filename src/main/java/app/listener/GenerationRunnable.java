/*
 * Deferred check that completes a pending back navigation, acting only when no newer navigation
 * has started since it was posted and the flag is still set.
 */
package app.listener;

import android.webkit.WebView;

import com.syvirel.technician.MainActivity;

public final class GenerationRunnable implements Runnable {
    public final MainActivity activity;
    public final long generation;
    public final long token;
    public final WebView webView;

    public GenerationRunnable(MainActivity activity, long generation, WebView webView, long token) {
        this.activity = activity;
        this.generation = generation;
        this.webView = webView;
        this.token = token;
    }

    @Override
    public final void run() {
        if (this.generation == activity.navigationCounter && activity.backNavigating) {
            // The flag is cleared before the view, token and page checks, so it is reset even when
            // those fail and handleBack is skipped.
            activity.backNavigating = false;
            if (activity.isCurrentView(webView) && activity.navigationState.matchesToken(this.token) && activity.isPageActive(webView)) {
                activity.handleBack(false);
            }
        }
    }
}
