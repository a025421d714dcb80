/*
 * Handles a script result during back navigation. If the request and page are still current, a
 * "true" result cancels the back exit and anything else continues back handling.
 */
package app.listener;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.syvirel.technician.MainActivity;

public final class ScriptResultHandler implements ValueCallback {
    public final MainActivity activity;
    public final GenerationRunnable timeout;
    public final long requestId;
    public final WebView webView;
    public final long token;

    public ScriptResultHandler(MainActivity activity, GenerationRunnable timeout, long requestId, WebView webView, long token) {
        this.activity = activity;
        this.timeout = timeout;
        this.requestId = requestId;
        this.webView = webView;
        this.token = token;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        MainActivity mainActivity = this.activity;
        // The timeout is removed first so it cannot also act on this request.
        mainActivity.handler.removeCallbacks(this.timeout);
        if (mainActivity.backNavigating) {
            // A result from an older request is dropped and leaves backNavigating set for the
            // newer one.
            if (this.requestId == mainActivity.navigationCounter) {
                // The flag is cleared before the page checks, so even a stale page ends this back
                // navigation.
                mainActivity.backNavigating = false;
                // The view, the navigation token and the page must all still match, or the result
                // belongs to a stale page.
                if (mainActivity.isCurrentView(webView) && mainActivity.navigationState.matchesToken(this.token) && mainActivity.isPageActive(webView)) {
                    // The value arrives JSON-encoded, so only a script that returns boolean true
                    // matches. "null", "\"true\"" or anything else goes on to handleBack(false).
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
