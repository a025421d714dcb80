/*
 * Matches the cached WebView record that holds exactly the given WebView instance, comparing by
 * reference rather than by URL or equals.
 */
package app.listener;

import android.webkit.WebView;

import java.util.function.Predicate;

public final class WebViewMatchPredicate implements Predicate {
    public final WebView webView;

    public WebViewMatchPredicate(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final boolean test(Object value) {
        WebViewRecord cachedView = (WebViewRecord) value;
        return cachedView.webView == webView;
    }
}
