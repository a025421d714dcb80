// Stand-in for androidx.webkit.internal.WebViewProviderAdapter: holds a WebView's boundary provider.
package a1;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public final class m_2 {
    public final WebViewProviderBoundaryInterface a;

    public m_2(WebViewProviderBoundaryInterface provider) {
        a = provider;
    }
}
