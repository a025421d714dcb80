/*
 * Runs page-lifecycle work once WebView reports that a visual state has been drawn, with
 * callbackType picking one of four handlers. Each handler first checks that the reporting view is
 * still current and that the stored requestId still matches the navigation token or host epoch, so
 * callbacks from an older load do nothing. Type 0 finishes a page load, and type 1 ends a back
 * navigation. Type 2 hands a freshly drawn view to an AssetWebViewClient host, and the default
 * type commits a NavigationWebViewClient load.
 */
package app.listener;

import android.webkit.WebView;

import com.syvirel.technician.MainActivity;

public final class PageVisualStateCallback extends WebView.VisualStateCallback {
    public final WebView webView;
    public final int callbackType;
    public final Object target;
    public final Object payload;
    public final long requestId;

    /**
     * Used for types 0, 2 and any other value except 1; payload holds the URL and target the
     * object that handler casts it to.
     */
    public PageVisualStateCallback(Object target, WebView view, long requestId, String url, int type) {
        callbackType = type;
        this.target = target;
        webView = view;
        this.requestId = requestId;
        payload = url;
    }

    /**
     * Type 1 only: payload holds a FrameCommitTask that onComplete removes from the activity's
     * handler.
     */
    public PageVisualStateCallback(MainActivity mainActivity, FrameCommitTask commitTask, WebView view, long requestId) {
        callbackType = 1;
        target = mainActivity;
        payload = commitTask;
        webView = view;
        this.requestId = requestId;
    }

    /**
     * The id argument is not used; staleness is judged by the requestId captured at construction.
     */
    @Override
    public final void onComplete(long id) {
        switch (callbackType) {
            case 0:
                String finalUrl = (String) payload;
                MainActivity mainActivity = (MainActivity) target;
                WebView view = webView;
                String url = finalUrl;
                if (mainActivity.isCurrentView(view) && mainActivity.navigationState.matchesToken(requestId) && mainActivity.isPageActive(view)) {
                    mainActivity.onPageFinished(view, url);
                    mainActivity.onPageCommitted(view, url);
                }
                break;
            case 1:
                WebView webView2 = webView;
                MainActivity mainActivity2 = (MainActivity) target;
                // The task is removed before the checks, so it is cancelled even when this
                // callback turns out to be stale.
                mainActivity2.handler.removeCallbacks((FrameCommitTask) payload);
                // backNavigating is cleared inside the branch, so a later completion for the same
                // view fails this check and does not dismiss twice.
                if (mainActivity2.backNavigating && mainActivity2.isCurrentView(webView2) && mainActivity2.navigationState.matchesToken(requestId) && mainActivity2.isPageActive(webView2)) {
                    mainActivity2.backNavigating = false;
                    mainActivity2.pageSwitcher.dismissWebView();
                    mainActivity2.runScript("window.syvirelRefreshSession?.();window.syvirelHybridWatch?.(" + mainActivity2.historyStack.hasPending() + ")");
                }
                break;
            case 2:
                // Besides view and epoch, the URL must still equal host.currentUrl and a consumer
                // must be waiting.
                if (webView == ((AssetWebViewClient) target).host.webView && requestId == ((AssetWebViewClient) target).host.epoch && ((String) payload).equals(((AssetWebViewClient) target).host.currentUrl) && ((AssetWebViewClient) target).host.pendingCallback != null) {
                    // The consumer is cleared before it runs, so this path invokes it at most once
                    // even if accept leads to another callback.
                    ViewSwapConsumer viewSwapConsumer = ((AssetWebViewClient) target).host.pendingCallback;
                    ((AssetWebViewClient) target).host.pendingCallback = null;
                    viewSwapConsumer.accept(this.webView);
                }
                break;
            default:
                String finalUrl2 = (String) payload;
                NavigationWebViewClient navigationWebViewClient = (NavigationWebViewClient) target;
                MainActivity mainActivity3 = navigationWebViewClient.activity;
                WebView view2 = webView;
                String url2 = finalUrl2;
                // Unlike type 0, this path does not require isPageActive.
                if (mainActivity3.isCurrentView(view2) && navigationWebViewClient.activity.navigationState.matchesToken(requestId)) {
                    // committedUrl is recorded before the activity hooks run; they run in the
                    // order ready, script injection, finished, committed.
                    navigationWebViewClient.committedUrl = url2;
                    mainActivity3.onPageReady(view2, url2);
                    mainActivity3.injectScripts(view2);
                    mainActivity3.onPageFinished(view2, url2);
                    mainActivity3.onPageCommitted(view2, url2);
                }
                break;
        }
    }
}
