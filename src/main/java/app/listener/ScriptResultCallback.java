/*
 * Receives a script result and, if back navigation is still running for the same current, active
 * WebView and token, posts a visual-state callback that carries the frame task.
 */
package app.listener;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.syvirel.technician.MainActivity;

public final class ScriptResultCallback implements ValueCallback<String> {
    public final MainActivity activity;
    public final long requestId;
    public final FrameCommitTask frameTask;
    public final WebView webView;

    public ScriptResultCallback(MainActivity activity, WebView webView, long requestId, FrameCommitTask frameTask, long sequence) {
        this.activity = activity;
        this.webView = webView;
        this.requestId = requestId;
        this.frameTask = frameTask;
    }

    @Override
    public final void onReceiveValue(String result) {
        if (activity.backNavigating
                && activity.isCurrentView(webView)
                && activity.navigationState.matchesToken(requestId)
                && activity.isPageActive(webView)) {
            // requestId is also used as the visual-state request id, so the callback is tied to
            // the same navigation token that was checked above.
            webView.postVisualStateCallback(requestId, new PageVisualStateCallback(activity, frameTask, webView, requestId));
        }
    }
}
