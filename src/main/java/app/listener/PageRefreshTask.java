package app.listener;

import android.webkit.WebView;

import com.syvirel.technician.MainActivity;

/**
 * Reloads the page for pull-to-refresh, now or once the unsaved-changes dialog is confirmed. It
 * acts only while the same view, navigation token and URL are still current.
 */
public final class PageRefreshTask implements Runnable {
    public final MainActivity activity;
    public final WebView webView;
    public final long token;
    public final String url;

    public PageRefreshTask(MainActivity activity, WebView webView, long token, String url) {
        this.activity = activity;
        this.webView = webView;
        this.token = token;
        this.url = url;
    }

    @Override
    public final void run() {
        // Each test stands for a change made while the dialog was open: another view, a new
        // navigation, an inactive page or another URL each drop the reload.
        if (activity.isCurrentView(webView) && activity.navigationState.matchesToken(token)
                && activity.isPageActive(webView) && url.equals(webView.getUrl())) {
            // The reload starts a new navigation through onPageStarted, which shows the spinner.
            webView.reload();
        }
    }
}
