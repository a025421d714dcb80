// Stand-in for androidx.webkit.WebViewCompat's provider cache: whether to cache, and the providers by WebView.
package z0;

import java.util.WeakHashMap;

public final class a_2 {
    public static boolean a = true;
    public static final WeakHashMap b = new WeakHashMap();
}
