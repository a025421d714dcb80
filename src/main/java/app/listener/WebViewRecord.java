package app.listener;

import android.webkit.WebView;

import androidx.activity.k_2;

/**
 * Holds a parked WebView, the URL opened after it, its timestamp and a k_2 callback made for it.
 */
public final class WebViewRecord {
    public final WebView webView;
    public final WebViewPool pool;
    public final String nextUrl;
    public final long timestamp;
    public final k_2 callback;

    public WebViewRecord(WebViewPool pool, WebView webView, String nextUrl, long timestamp) {
        this.pool = pool;
        this.callback = new k_2(6, this);
        this.webView = webView;
        this.nextUrl = nextUrl;
        this.timestamp = timestamp;
    }
}
