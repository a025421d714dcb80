package app.listener;

import android.webkit.WebView;

import androidx.activity.k_2;

/**
 * Holds a WebView with its URL and timestamp, plus a k_2 callback created for this record.
 */
public final class WebViewRecord {
    public final WebView webView;
    public final WebViewPool bridge;
    public final String url;
    public final long timestamp;
    public final k_2 callback;

    public WebViewRecord(WebViewPool controller, WebView webView, String url, long timestamp) {
        this.bridge = controller;
        this.callback = new k_2(6, this);
        this.webView = webView;
        this.url = url;
        this.timestamp = timestamp;
    }
}
