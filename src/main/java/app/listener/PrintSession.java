package app.listener;

import android.webkit.WebView;

import com.syvirel.technician.MainActivity;

/**
 * The running printHtml job: the activity, and the job's print WebView, or null while no job
 * runs.
 */
public final class PrintSession {
    public final MainActivity activity;
    public WebView printView;

    public PrintSession(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Ends the print job: the print view is cleared first, so a new job may start, then taken off
     * the screen and destroyed.
     */
    public final void cancel() {
        WebView view = printView;
        // Cleared before the view is destroyed, so a second cancel finds null and does nothing.
        printView = null;
        if (view != null) {
            WebViewPool.destroyWebView(view);
        }
    }
}
