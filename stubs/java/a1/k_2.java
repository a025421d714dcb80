// Stand-in for androidx.webkit.internal.WebViewFeatureInternal: a feature the WebView may offer.
package a1;

import java.util.Arrays;

public final class k_2 {
    public static final k_2 c = new k_2("WEB_MESSAGE_LISTENER");
    public static final k_2 d = new k_2("CACHE_PROVIDER");

    public final String name;

    public k_2(String name) {
        this.name = name;
    }

    // isSupportedByWebView
    public boolean b() {
        return Arrays.asList(l_2.a.getWebViewFeatures()).contains(name);
    }
}
