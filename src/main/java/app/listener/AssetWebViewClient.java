/*
 * Serves bundled page-frame assets to the host's current web view and blocks every other request.
 * It accepts only GET requests from host.webView for a URL that maps to a name in
 * host.allowedFiles, and streams that file from the page-frames asset folder. It refuses all
 * navigations. When a load finishes on the host's current URL, it posts a visual state callback
 * tagged with the host epoch. If the renderer dies, it destroys the host.
 */
package app.listener;

import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class AssetWebViewClient extends WebViewClient {

	public final PageFrameHost host;

	public AssetWebViewClient(PageFrameHost host) {
		this.host = host;
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(WebView source, WebResourceRequest request) {
		// Requests from any other web view, or with any method but GET, get the blocked response.
		if (source != host.webView || !"GET".equals(request.getMethod())) return PageFrameHost.blockedResponse();
		String name = localAssetName(request.getUrl());
		if (name == null || !host.allowedFiles.contains(name)) return PageFrameHost.blockedResponse();
		try {
			// The name pattern admits only html, css, woff, woff2, svg, png and webp, so the last
			// branch covers the one remaining extension. A missing asset makes open throw, which
			// yields the blocked response.
			String contentType = name.endsWith(".html") ? "text/html" : name.endsWith(".css") ? "text/css" : name.endsWith(".svg") ? "image/svg+xml" : name.endsWith(".woff2") ? "font/woff2" : name.endsWith(".woff") ? "font/woff" : name.endsWith(".png") ? "image/png" : "image/webp";
			return new WebResourceResponse(contentType, "UTF-8", 200, "OK", androidx.datastore.preferences.protobuf.p_2.noStoreHeaders(), host.container.getContext().getAssets().open("page-frames/" + name));
		} catch (Exception error) {
			return PageFrameHost.blockedResponse();
		}
	}

	// Returns the bundled asset file name for a plain https request to the asset host, or null.
	private static String localAssetName(Uri uri) {
		if (!"https".equals(uri.getScheme())
				|| !"appassets.androidplatform.net".equals(uri.getHost())
				|| uri.getPort() != -1
				|| uri.getUserInfo() != null
				|| uri.getQuery() != null
				|| uri.getFragment() != null) return null;
		String encodedPath = uri.getEncodedPath();
		if (encodedPath == null || !encodedPath.startsWith("/")) return null;
		String name = encodedPath.substring(1);
		// The first character may not be a dot, and no slash is allowed, so names like ".x.css" or
		// "a/b.css" fail. The ".." check also rejects names like "a..b.css", which the pattern
		// alone admits.
		return name != null && name.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*\\.(?:html|css|woff2?|svg|png|webp)")
				&& !name.contains("..") ? name : null;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView source, WebResourceRequest request) {
		// Returning true cancels every navigation the page tries.
		return true;
	}

	@Override
	public final void onPageFinished(WebView source, String url) {
		// The epoch is read first and handed to the callback, so the callback gets the value
		// current when the page finished.
		long epoch = host.epoch;
		if (source == host.webView && host.currentUrl != null && host.currentUrl.equals(url)) {
			source.postVisualStateCallback(epoch, new PageVisualStateCallback(this, source, epoch, url, 2));
		}
	}

	@Override
	public final boolean onRenderProcessGone(WebView source, RenderProcessGoneDetail detail) {
		// Returning true tells WebView the crash was handled, so the app process is not killed.
		// The host is destroyed only if the crashed view is its current one.
		if (source == host.webView) host.destroy();
		return true;
	}
}
