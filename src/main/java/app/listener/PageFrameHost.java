/*
 * Hosts a locked-down WebView for bundled page frames, created only when an asset manifest checks
 * out. The constructor reads the manifest into two allow sets, one for file names and one for
 * routes; any failure empties both, and ensureWebView then never builds a view. reset bumps epoch
 * and detaches the view for reuse, destroy also releases it, and blockedResponse supplies the
 * refusal reply.
 */
package app.listener;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import util.StreamUtils;

public final class PageFrameHost {
    public final HashSet allowedFiles = new HashSet<>();
    /**
     * Holds only routes for which the default host plus the route passes UrlAllowlist.
     */
    public final HashSet allowedRoutes = new HashSet<>();
    public final FrameLayout container;
    public String currentUrl;
    public long epoch;
    public ViewSwapConsumer pendingCallback;
    public volatile WebView webView;

    public PageFrameHost(FrameLayout frameLayout) {
        this.container = frameLayout;
        try {
            InputStream stream = frameLayout.getContext().getAssets().open("page-frames/manifest.json");
            try {
                JSONObject manifest = new JSONObject(new String(StreamUtils.readBounded(stream, 65536), StandardCharsets.UTF_8));
                // A schema other than 1 is not an error: both sets simply stay empty.
                if (manifest.optInt("schema") == 1) {
                    JSONObject files = manifest.getJSONObject("files");
                    // More than 256 files or 48 routes throws, which the outer catch turns into
                    // empty sets.
                    if (files.length() > 256) {
                        throw new IllegalArgumentException("Unbounded frame manifest");
                    }
                    Iterator<String> keys = files.keys();
                    while (keys.hasNext()) {
                        String name = keys.next();
                        // Each name needs a letter, digit, underscore or hyphen first, one of the
                        // listed extensions, and no '..'; its value must be 64 lowercase hex
                        // characters. For example, 'main.css' passes, while '.main.css' and
                        // 'a..b.css' fail.
                        if (name == null || !name.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*\\.(?:html|css|woff2?|svg|png|webp)") || name.contains("..") || !files.getString(name).matches("[a-f0-9]{64}")) {
                            throw new IllegalArgumentException("Invalid frame entry");
                        }
                        this.allowedFiles.add(name);
                    }
                    JSONArray routes = manifest.getJSONArray("routes");
                    if (routes.length() > 48) {
                        throw new IllegalArgumentException("Unbounded frame routes");
                    }
                    for (int i = 0; i < routes.length(); i++) {
                        String route = routes.getString(i);
                        // A route that fails the allowlist is dropped silently rather than failing
                        // the whole manifest.
                        if (UrlAllowlist.isAllowedUrl("https://tech.portal.example" + route)) {
                            this.allowedRoutes.add(route);
                        }
                    }
                }
            } catch (Throwable th) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            stream.close();
        } catch (Exception e) {
            // Both sets are cleared, so entries accepted before the failure are not kept.
            this.allowedFiles.clear();
            this.allowedRoutes.clear();
        }
    }

    /**
     * Refusal reply: status 403, text/plain, an empty body and a no-store Cache-Control header in
     * a read-only map.
     */
    public static WebResourceResponse blockedResponse() {
        Map.Entry[] entries = {new AbstractMap.SimpleEntry("Cache-Control", "no-store")};
        HashMap map = new HashMap(1);
        Map.Entry entry = entries[0];
        Object key = entry.getKey();
        Objects.requireNonNull(key);
        Object value = entry.getValue();
        Objects.requireNonNull(value);
        if (map.put(key, value) != null) {
            throw new IllegalArgumentException("duplicate key: " + key);
        }
        Map headers = Collections.unmodifiableMap(map);
        return new WebResourceResponse("text/plain", "UTF-8", 403, "Blocked", headers, new ByteArrayInputStream(new byte[0]));
    }

    public final void reset() {
        // epoch moves on and currentUrl and pendingCallback are dropped; the WebView is stopped
        // and detached but kept, so ensureWebView will not recreate it.
        this.epoch++;
        this.currentUrl = null;
        this.pendingCallback = null;
        WebView webView = this.webView;
        if (webView != null) {
            webView.stopLoading();
            ViewParent parent = this.webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this.webView);
            }
        }
    }

    public final void destroy() {
        // reset runs first so the view is stopped and out of its parent before it is destroyed;
        // nulling the field lets ensureWebView build a new one.
        reset();
        WebView webView = this.webView;
        if (webView != null) {
            webView.destroy();
            this.webView = null;
        }
    }

    public final void ensureWebView() {
        // A second call returns at once, so the settings are applied only once per view.
        if (this.webView != null || this.allowedFiles.isEmpty()) {
            return;
        }
        WebView webView = new WebView(this.container.getContext());
        this.webView = webView;
        // State saving is off so the framework does not restore this view; it also takes no focus,
        // hides itself and its children from accessibility, and sends touches to TouchBlocker.
        webView.setSaveEnabled(false);
        this.webView.setSaveFromParentEnabled(false);
        this.webView.setFocusable(false);
        this.webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        this.webView.setOnTouchListener(new TouchBlocker());
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setDomStorageEnabled(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        // Network loads are blocked, scripts and file access are off, and the cache is not used
        // either. Content must come from the client.
        settings.setBlockNetworkLoads(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, false);
        this.webView.setWebViewClient(new AssetWebViewClient(this));
    }
}
