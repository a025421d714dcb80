// Stand-in for androidx.webkit.WebViewCompat: the listener type for page messages.
package androidx.webkit;

import android.net.Uri;
import android.webkit.WebView;

public final class WebViewCompat {
    public interface WebMessageListener {
        /**
         * No reply-proxy argument here; the library's listener also receives a
         * JavaScriptReplyProxy.
         */
        void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin, boolean isMainFrame);
    }
}
