package app.listener;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.syvirel.technician.MainActivity;

/**
 * Handles the result of the back-navigation script. A "true" result dismisses the refresh state;
 * any other result performs a native back.
 */
public final class ScriptResultHandler implements ValueCallback {
    public final MainActivity activity;
    public final GenerationRunnable removeTask;
    public final long requestId;
    public final WebView webView;
    public final long sessionId;

    public ScriptResultHandler(MainActivity activity, GenerationRunnable removeTask, long requestId, WebView webView, long sessionId) {
        this.activity = activity;
        this.removeTask = removeTask;
        this.requestId = requestId;
        this.webView = webView;
        this.sessionId = sessionId;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        MainActivity mainActivity = this.activity;
        // Cancel the pending timeout task first, so this back request is not also handled by it.
        mainActivity.handler.removeCallbacks(this.removeTask);
        if (mainActivity.backNavigating) {
            // Only the newest back request may act. Results from older requests are dropped.
            if (this.requestId == mainActivity.navigationCounter) {
                mainActivity.backNavigating = false;
                WebView webView = this.webView;
                // The view, the session token and the page must all still match, or the result
                // belongs to a stale page.
                if (mainActivity.isCurrentView(webView) && mainActivity.navigationState.matchesToken(this.sessionId) && mainActivity.isPageActive(webView)) {
                    if ("true".equals(result)) {
                        mainActivity.cancelBackExit();
                    } else {
                        mainActivity.handleBack(false);
                    }
                }
            }
        }
    }
}
