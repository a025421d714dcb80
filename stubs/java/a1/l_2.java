// Stand-in for the WebView's support-library glue (WebViewGlueCommunicator's factory): web message listeners per WebView.
package a1;

import android.net.Uri;
import android.webkit.WebView;

import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

import java.lang.reflect.InvocationHandler;
import java.util.WeakHashMap;

public final class l_2 {
    public static final l_2 a = new l_2();

    // The listener of each WebView with the origin rules it was registered for.
    static final WeakHashMap<WebView, Object[]> listeners = new WeakHashMap<>();

    public String[] getWebViewFeatures() {
        // Only this feature is listed, unlike a real WebView, which lists every feature it
        // supports.
        return new String[] {"WEB_MESSAGE_LISTENER"};
    }

    public WebViewProviderBoundaryInterface createWebView(WebView view) {
        return (jsObjectName, allowedOriginRules, listener) -> listeners.put(view, new Object[] {allowedOriginRules, listener});
    }

    /**
     * The page in view posts data through the injected object. It reaches the listener registered
     * for the view only when sourceOrigin matches one of its origin rules; otherwise the page has
     * no such object and false is returned.
     */
    public static boolean postMessage(WebView view, String data, Uri sourceOrigin, boolean isMainFrame) {
        Object[] entry = listeners.get(view);
        if (entry == null || !matchesAny((String[]) entry[0], sourceOrigin)) {
            return false;
        }
        try {
            ((InvocationHandler) entry[1]).invoke(null,
                    WebMessageListenerBoundaryInterface.class.getMethod("onPostMessage", WebView.class,
                            InvocationHandler.class, Uri.class, boolean.class, InvocationHandler.class),
                    new Object[] {view, new o4.a_2(new Message(data)), sourceOrigin, isMainFrame, null});
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    // A rule is "scheme://host" or "scheme://*.domain" (any subdomain).
    static boolean matchesAny(String[] rules, Uri origin) {
        String host = origin.getHost();
        // Origins with a port never match here; WebView accepts rules that name one.
        if (host == null || origin.getPort() != -1) {
            return false;
        }
        for (String rule : rules) {
            Uri ruleUri = Uri.parse(rule);
            String ruleHost = ruleUri.getHost();
            if (!ruleUri.getScheme().equals(origin.getScheme()) || ruleHost == null) {
                continue;
            }
            if (ruleHost.startsWith("*.") ? host.endsWith(ruleHost.substring(1)) : host.equals(ruleHost)) {
                return true;
            }
        }
        return false;
    }

    // A page message as it crosses the boundary.
    public static final class Message implements WebMessageBoundaryInterface {
        public final String data;

        public Message(String data) {
            this.data = data;
        }

        @Override
        public String getData() {
            return data;
        }
    }
}
