/*
 * Destroys each WebView it receives through WebViewPool.destroyWebView, for use wherever a
 * Consumer is expected.
 */
package app.listener;

import android.webkit.WebView;

import java.util.function.Consumer;

public final class WebViewCleaner implements Consumer<WebView> {
    @Override
    public final void accept(WebView webView) {
        WebViewPool.destroyWebView(webView);
    }
}
