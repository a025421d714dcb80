/*
 * Views enter the pool in one of two ways. cacheView keys them by canonical page URL and keeps at
 * most three. parkView keeps at most two, each with a one-minute delayed task. Both routes put the
 * view to sleep with suspendWebView, and resumeWebView reverses those settings when a view is
 * reused. shutdown marks the pool closed, runs the shutdown action, and destroys every parked and
 * cached view; reset clears the history queue and context before doing the same. closed is
 * volatile, so hasPending on any thread sees the write made in shutdown.
 */
package app.listener;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;

/**
 * Holds WebViews that left the screen, either cached by canonical page URL or parked with a delayed
 * task that shuts the pool down, so they can be reused or torn down together.
 */
public final class WebViewPool {
    public final ArrayDeque<HistoryEntry> queue = new ArrayDeque<>();
    public final ArrayDeque<WebViewRecord> suspendQueue = new ArrayDeque<>();
    public final LinkedHashMap<String, WebView> cachedViews = new LinkedHashMap<>();
    public final ButtonAction onShutdown;
    public volatile boolean closed;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String context = "";
    public WebViewPool(ButtonAction onShutdown) {
        this.onShutdown = onShutdown;
    }

    public static void destroyWebView(WebView webView) {
        webView.animate().withEndAction(null).cancel();
        webView.stopLoading();
        ViewParent parent = webView.getParent();
        // The view is detached from a ViewGroup parent before destroy(). A view with no parent, or
        // a parent that is not a ViewGroup, is destroyed in place.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.destroy();
    }

    public static void suspendWebView(WebView webView) {
        // Each page hook is called through optional chaining, so a page that does not define one
        // raises no error. No result callback is needed.
        webView.evaluateJavascript(
                "window.syvirelPrepareNavigation?.();" +
                        "window.syvirelHybridSuspend?.();" +
                        "window.syvirelStopCamera?.();" +
                        "window.syvirelPullRefreshPause?.()",
                null
        );
        webView.stopLoading();
        // Network loads are blocked and JavaScript is switched off, so the hidden page makes no
        // requests and runs no scripts while pooled. resumeWebView undoes each of these settings.
        webView.getSettings().setBlockNetworkLoads(true);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.onPause();
        webView.clearFocus();
        webView.setVisibility(View.INVISIBLE);
        // The view and its children are hidden from accessibility services while pooled.
        webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    public static void resumeWebView(WebView webView) {
        // Clears any horizontal offset and touch listener left from earlier on-screen use.
        webView.setTranslationX(0f);
        webView.setOnTouchListener(null);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.onResume();
        webView.setVisibility(View.VISIBLE);
        webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    public void reset() {
        queue.clear();
        context = "";
        shutdown();
    }

    public void shutdown() {
        closed = true;
        onShutdown.run();
        while (!suspendQueue.isEmpty()) {
            WebViewRecord record = suspendQueue.removeLast();
            // Each pending task is removed before its view is destroyed, so no task later
            // runs on a dead view.
            mainHandler.removeCallbacks(record.callback);
            destroyWebView(record.webView);
        }
        cachedViews.values().forEach(new WebViewCleaner());
        cachedViews.clear();
    }

    public boolean hasPending() {
        // True when any parked or cached view exists and the pool has not been closed.
        return (!suspendQueue.isEmpty() || !cachedViews.isEmpty()) && !closed;
    }

    public boolean cacheView(WebView webView) {
        // A page that isNull from toCanonicalUrl, because it is not an allowed top-level page, is
        // not cached, and the caller gets false.
        String key = UrlAllowlist.toCanonicalUrl(webView.getUrl());
        if (key == null) return false;
        WebView old = cachedViews.remove(key);
        // A different view cached for the same page is destroyed. The same view added again just
        // moves to the newest position, since remove and put reorder the LinkedHashMap.
        if (old != null && old != webView) destroyWebView(old);
        // At most three pages are kept; the oldest one is destroyed first
        if (cachedViews.size() == 3) destroyWebView(cachedViews.remove(cachedViews.keySet().iterator().next()));
        cachedViews.put(key, webView);
        suspendWebView(webView);
        return true;
    }

    public void parkView(WebView webView, String nextUrl, long suspendTime) {
        // At most two views wait for their delayed task
        if (suspendQueue.size() == 2) {
            // The oldest parked view loses its task and is destroyed to make room; parking a third
            // view drops the first.
            WebViewRecord oldest = suspendQueue.removeFirst();
            mainHandler.removeCallbacks(oldest.callback);
            destroyWebView(oldest.webView);
        }
        WebViewRecord record = new WebViewRecord(this, webView, nextUrl, suspendTime);
        suspendQueue.addLast(record);
        suspendWebView(webView);
        // Each parked view's task fires after 60 s unless shutdown or eviction removes it first.
        mainHandler.postDelayed(record.callback, 60000L);
    }
}
