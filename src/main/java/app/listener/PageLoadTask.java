/*
 * Loads a URL into a WebView when run. Every mode value, 0, 1 or any other, takes the same loadUrl
 * call, so mode does not change the behaviour.
 */
package app.listener;

import android.webkit.WebView;

public final class PageLoadTask implements Runnable {
    public final int mode;
    public final WebView webView;
    public final String url;

    public PageLoadTask(WebView webView, String url, int mode) {
        this.mode = mode;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.webView.loadUrl(this.url);
                return;
            case 1:
                this.webView.loadUrl(this.url);
                return;
            default:
                this.webView.loadUrl(this.url);
                return;
        }
    }
}
