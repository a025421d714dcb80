/*
 * WebViewClient for the activity's pages that follows each main-frame load through start, visible
 * commit and finish, and keeps the activity's navigation state, error screens and dialogs in step.
 * Most callbacks first check that the WebView is still the current view and that the URL still
 * matches the navigation state, so late events from an old load do nothing. URLs on workspace
 * hosts that are not yet allowed go through navigate, which moves host handling to the activity's
 * executor. A same-host link tap may become an in-app switch to a new or pooled WebView, with the
 * history stack recording the view being left and a skeleton cover shown while the target loads.
 * Writes other than two exempt paths, load errors and lost renderers mark the view pool closed or
 * shut it down.
 */
package app.listener;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.syvirel.technician.MainActivity;
import com.syvirel.technician.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collections;

import org.json.JSONObject;

import util.StreamUtils;

public final class NavigationWebViewClient extends WebViewClient {
    /**
     * Every callback reads and writes navigation, pool and UI state through this activity.
     */
    public final MainActivity activity;

    /** URL to navigate to once the current page has finished loading. */
    public String pendingUrl;

    /** URL of the page whose content became visible. */
    public String committedUrl;

    /** URL of the page load that started last. */
    public volatile String currentUrl;

    // Set when the main frame received a lockout response from an allowed host.
    public boolean underMaintenance;

    public NavigationWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Resolves the host of `url` and runs the navigation on the navigation
     * executor, if `view` is still the current view.
     */
    public final void navigate(WebView view, String url, long token, Runnable load) {
        // A view that is no longer current starts no navigation, and the load runnable is dropped.
        if (!activity.isCurrentView(view)) {
            return;
        }
        // The host is extracted on the calling thread and may be null; NavigationTask gets it
        // along with the view, URL, token and load step.
        String host = WorkspaceHosts.extractHost(url);
        activity.executor.execute(new NavigationTask(this, host, view, url, token, load));
    }

    // Asks the user before a form is posted again.
    @Override
    public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // With no active page, or while another dialog is open, the repost is declined at once
        // through dontResend.
        if (!activity.isPageActive(view) || activity.activeDialog != null) {
            dontResend.sendToTarget();
            return;
        }
        f.g dialog = new f.g(activity);
        f.c_2 alert = dialog.b;
        dialog.e(R.string.resubmit_title);
        alert.f = alert.a.getText(R.string.resubmit_body);
        // Confirm is wired to resend, while the negative button and cancelling are wired to
        // dontResend.
        dialog.d(R.string.confirm, new ResubmitListener(resend, 0));
        dialog.c(new ResubmitListener(dontResend, 1));
        alert.n = new CancelListener(0, dontResend);
        // Storing the dialog on the activity makes later prompts decline until DismissHandler tag
        // 0 sets activeDialog back to null on dismiss.
        activity.activeDialog = dialog.a();
        activity.activeDialog.setOnDismissListener(new DismissHandler(0, activity));
        activity.activeDialog.show();
    }

    /**
     * Once the page becomes visible, runs the presentation script that waits for
     * the navigation frame of the current document.
     */
    @Override
    public final void onPageCommitVisible(WebView view, String url) {
        // Commits from a stale view, or for a URL that no longer matches the navigation key, are
        // ignored.
        if (!activity.isCurrentView(view) || !activity.navigationState.matchesKey(url)) {
            return;
        }
        // The URL is recorded even when the rest is skipped, so onReceivedHttpError can compare a
        // maintenance response against it.
        committedUrl = url;
        // While a redirect is pending, this page is only a step toward pendingUrl and is not
        // handled as ready; a maintenance lockout overrides that.
        if (pendingUrl != null && !underMaintenance) {
            return;
        }
        activity.onPageReady(view, url);
        // The checks are repeated because activity.onPageReady may have switched the view or the
        // navigation state.
        if (!activity.isCurrentView(view) || !activity.isPageActive(view) || !activity.navigationState.matchesKey(url)) {
            return;
        }
        // The presentation script runs only while a swipe transition is active or an overlay is
        // showing.
        if (activity.transitionController.isActive() || activity.overlayShowing) {
            try {
                // The script is read from the assets once and cached.
                if (activity.navigationPresentationScript == null) {
                    InputStream is = activity.getAssets().open("navigation-presentation.js");
                    // The asset is read with a 65536-byte bound and decoded as UTF-8.
                    try { activity.navigationPresentationScript = new String(StreamUtils.readBounded(is, 65536), StandardCharsets.UTF_8); }
                    finally { if (is != null) is.close(); }
                }
                // JSONObject.quote turns the document id into a valid JavaScript string literal,
                // and the optional call `?.(` does nothing if the script did not define the
                // function.
                view.evaluateJavascript(activity.navigationPresentationScript + "\nwindow.syvirelAwaitNavigationFrame?.(" + JSONObject.quote(activity.documentId) + ")", null);
            } catch (Exception ignored) {}
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (!activity.isCurrentView(view) || !activity.navigationState.matchesKey(url)) {
            return;
        }
        String redirect = pendingUrl;
        // A pending redirect is followed only when no maintenance lock is set and the navigation
        // state is at state 1 for this URL; the redirect then takes a fresh token from
        // beginNavigation.
        if (redirect != null && !underMaintenance && activity.isCurrentView(view)
            && activity.navigationState.matchesKey(url)
            && activity.navigationState.matchesToken(activity.navigationState.token)
            && activity.navigationState.state == 1) {
            // pendingUrl is cleared before navigating, so the redirected page's own finish does
            // not redirect again.
            pendingUrl = null;
            navigate(view, redirect, activity.beginNavigation(redirect), new PageLoadTask(view, redirect, 1));
        } else {
            // Otherwise the follow-up in PageVisualStateCallback (mode 3) runs once WebView
            // reports that content from this point on has been drawn, tagged with the current
            // token.
            long loadToken = activity.navigationState.token;
            view.postVisualStateCallback(loadToken,
                new PageVisualStateCallback(this, view, loadToken, url, 3));
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (activity.isCurrentView(view)) {
            // Each start resets the per-load state: the started URL, the committed URL and the
            // maintenance flag.
            currentUrl = url;
            committedUrl = null;
            underMaintenance = false;
            // beginNavigation returns this load's token, which the later checks compare against.
            long token = activity.beginNavigation(url);
            // Any URL that contains /login or /logout anywhere in the string drops the push
            // binding.
            if (url.contains("/logout") || url.contains("/login")) {
                activity.clearPushBinding();
            }
            // A URL without a workspace host, other than about:blank, is stopped and error state 3
            // is shown.
            if (WorkspaceHosts.extractHost(url) == null && !"about:blank".equals(url)) {
                view.stopLoading();
                activity.resetToState(3, token);
                return;
            }
            // A workspace host outside the allowed list is handed to navigate, with a runnable
            // holding this URL and view as the load step.
            if (WorkspaceHosts.extractHost(url) != null
                && !activity.urlPolicy.isAllowedHost(url)) {
                navigate(view, url, token, new androidx.emoji2.text.j_2(this, url, view, 1));
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        WebViewPool hist = activity.historyStack;
        RequestTicket nav = activity.navigationState;
        // An error in any pooled view, whether cached or suspended, shuts the whole pool down.
        if (hist.cachedViews.containsValue(view)
            || hist.suspendQueue.stream().anyMatch(new WebViewMatchPredicate(view))) {
            hist.shutdown();
        }
        // Only main-frame errors of the current load switch to error state 3, so a failed
        // subresource leaves the page as it is.
        if (activity.isCurrentView(view) && request.isForMainFrame()
            && nav.matchesKey(request.getUrl().toString())) {
            activity.resetToState(3, nav.token);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request,
                                    WebResourceResponse response) {
        if (!activity.isCurrentView(view)) {
            return;
        }
        // Only main-frame responses for the URL being navigated are handled.
        if (!request.isForMainFrame() || !activity.navigationState.matchesKey(request.getUrl().toString())) {
            return;
        }
        int status = response.getStatusCode();
        // A maintenance response from an allowed host locks the session; any other status of 400
        // or more picks an error state, and lower statuses are ignored.
        if (activity.urlPolicy.isAllowedHost(request.getUrl().toString())
            && StreamUtils.isMaintenancePage(status, response.getMimeType(), response.getResponseHeaders())) {
            underMaintenance = true;
            // The view, key and host checks are repeated just before the session state is cleared.
            if (activity.isCurrentView(view) && activity.navigationState.matchesKey(request.getUrl().toString())
                && activity.urlPolicy.isAllowedHost(request.getUrl().toString())) {
                // Lock the session and drop every pending page action.
                activity.navigationLocked = true;
                activity.authenticated = false;
                activity.navigationContext = "";
                activity.historyStack.reset();
                activity.pageSwitcher.release();
                activity.backAnimation.cancel();
                activity.resetNavigation();
                activity.backNavigating = false;
                activity.denyPendingPermission();
                activity.printHandler.cancel();
                DownloadSession dl = activity.downloadHandler;
                // A pending download is dropped by clearing the session's URL and buffer.
                dl.pendingUrl = null;
                dl.buffer = null;
                // An open file chooser gets null, which tells the page that no file was chosen;
                // clearing the field keeps it from being answered twice.
                if (activity.fileChooserCallback != null) {
                    activity.fileChooserCallback.onReceiveValue(null);
                    activity.fileChooserCallback = null;
                }
            }
            String url = request.getUrl().toString();
            // If this URL has already committed, the ready step runs now, because a commit that
            // arrived while a redirect was pending skipped it.
            if (url.equals(committedUrl)) {
                activity.onPageReady(view, committedUrl);
            }
        } else if (status >= 400) {
            // 500 and above gives state 4; 401, 403 and 419 give state 6; any other 4xx gives
            // state 3. For example, 404 yields 3 and 503 yields 4.
            int category = status >= 500 ? 4
                : (status == 401 || status == 403 || status == 419) ? 6 : 3;
            activity.resetToState(category, activity.navigationState.token);
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler,
                                    SslError error) {
        // Certificate errors are never bypassed.
        handler.cancel();
        // A certificate failure in a pooled view shuts the pool down; on the current view it shows
        // error state 5.
        WebViewPool hist = activity.historyStack;
        if (hist.cachedViews.containsValue(view)
            || hist.suspendQueue.stream().anyMatch(new WebViewMatchPredicate(view))) {
            hist.shutdown();
        }
        if (activity.isCurrentView(view)) {
            activity.resetToState(5, activity.navigationState.token);
        }
    }

    /**
     * The renderer of a WebView is gone. A pooled view shuts the pool down; the
     * current view is removed and destroyed and error state 8 is shown. Always
     * returns true so the app keeps running.
     */
    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        WebViewPool hist = activity.historyStack;
        if (hist.cachedViews.containsValue(view)
            || hist.suspendQueue.stream().anyMatch(new WebViewMatchPredicate(view))) {
            hist.shutdown();
            return true;
        }
        if (!activity.isCurrentView(view)) {
            return true;
        }
        // The back animation, the authenticated flag and any open file chooser are cleared before
        // the dead view is dropped.
        activity.backAnimation.cancel();
        activity.authenticated = false;
        if (activity.fileChooserCallback != null) {
            activity.fileChooserCallback.onReceiveValue(null);
            activity.fileChooserCallback = null;
        }
        // The dead view is detached and destroyed, and webView is set to null so no code keeps
        // using it.
        activity.rootLayout.removeView(view);
        activity.webView = null;
        view.destroy();
        activity.resetToState(8, activity.navigationState.token);
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view,
                                                       WebResourceRequest request) {
        String method = request.getMethod();
        // Requests of views that are not active are refused.
        if (activity.webView != view) {
            // An empty 403 marked no-store answers every request from a view that is not
            // activity.webView, so those views get no network response.
            return new WebResourceResponse("text/plain", "UTF-8", 403, "Inactive page",
                    Collections.singletonMap("Cache-Control", "no-store"),
                    new ByteArrayInputStream(new byte[0]));
        }
        // GET and HEAD pass through untouched and leave the pool and the bridge flag as they are.
        if ("GET".equals(method) || "HEAD".equals(method)) return null;
        String url = request.getUrl().toString();
        // This callback runs off the main thread, so it reads the volatile currentUrl that
        // onPageStarted writes.
        String page = currentUrl;
        // These two writes to the current host leave the pool intact.
        if (WorkspaceHosts.sameHost(url, page)) {
            try {
                // Matching uses the raw path, so a percent-encoded variant does not match, and a
                // URL that fails to parse falls through to the stale marking.
                String path = new URI(url).getRawPath();
                if ("PUT".equals(method) && "/android/device".equals(path)) return null;
                if ("POST".equals(method) && "/plan/domain/reminder".equals(path)) return null;
            } catch (Exception ignored) {}
        }
        // With bridgeReady false, the in-app switch in shouldOverrideUrlLoading is skipped until
        // the flag is set again.
        activity.bridgeReady = false;
        // Any other write marks the pool as stale.
        WebViewPool hist = activity.historyStack;
        // closed is set at once on this thread, and the rest of the pool handling is posted to the
        // pool's main handler.
        hist.closed = true;
        hist.mainHandler.post(new androidx.activity.k_2(5, hist));
        return null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true cancels the load, so a view that is no longer current navigates nowhere.
        if (!activity.isCurrentView(view)) {
            return true;
        }
        // Subframe navigations skip all of this and load normally.
        if (request.isForMainFrame()) {
            String url = request.getUrl().toString();
            // A URL without a workspace host leaves the app.
            boolean external = WorkspaceHosts.extractHost(url) == null;
            if (external) {
                // Only allowed schemes without user info are handed to another app.
                openExternal: {
                    try {
                        URI uri = new URI(url);
                        // The scheme must be in the set returned by outsideLinkSchemes(); a null
                        // scheme or any other scheme is blocked.
                        if (!androidx.datastore.preferences.protobuf.p_2.outsideLinkSchemes().contains(uri.getScheme())) {
                            break openExternal;
                        }
                        // A URI with user info is refused, and so is one that fails to parse.
                        if (uri.getRawUserInfo() != null) {
                            break openExternal;
                        }
                    } catch (Exception e) {
                        break openExternal;
                    }
                    try {
                        // CATEGORY_BROWSABLE limits the target to activities that accept links
                        // from a browser; if none can be started, the blocked toast is shown.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                .addCategory(Intent.CATEGORY_BROWSABLE));
                    } catch (Exception e) {
                        activity.showToast(R.string.link_blocked);
                    }
                    // The WebView never loads an external URL itself, whether or not the intent
                    // started.
                    return true;
                }
                activity.showToast(R.string.link_blocked);
                return true;
            }
            // Allowed hosts load in the app; the block below may turn a tapped same-host link into
            // a switch to a new or pooled WebView.
            if (activity.urlPolicy.isAllowedHost(url)) {
                if (!activity.isCurrentView(view)) {
                    return true;
                }
                // A page switch or swipe transition is still running.
                if (activity.pageSwitcher.owner != null
                    || activity.transitionController.webView != null) {
                    // A redirect, or a navigation without a user gesture, abandons the running
                    // transition and lets the WebView load; a user tap is ignored until the
                    // transition ends.
                    if (request.isRedirect() || !request.hasGesture()) {
                        activity.historyStack.shutdown();
                        activity.resetNavigation();
                        activity.pageSwitcher.release();
                        return false;
                    }
                    return true;
                }
                String targetUrl = request.getUrl().toString();
                long now = SystemClock.elapsedRealtime();
                // The target was announced shortly before as the next navigation.
                boolean fresh = targetUrl.equals(activity.pendingNavigationUrl)
                                && now >= activity.navigationIntentTime
                                && now - activity.navigationIntentTime < 1500;
                // Example: a target announced 1200 ms ago takes navigationRoot; at 1600 ms, or for
                // another URL, the result depends only on whether the target has no query.
                boolean matchesIntent = fresh ? activity.navigationRoot : UrlAllowlist.hasNoQuery(targetUrl);
                // The announcement is used up by the first allowed main-frame load that gets past
                // the transition check.
                activity.pendingNavigationUrl = "";
                // A tap on a link to the page already shown scrolls it to the top.
                if ("GET".equals(request.getMethod())
                    && request.hasGesture() && !request.isRedirect()
                    && activity.authenticated && activity.isPageActive(view) && !activity.hybridDirty
                    && UrlAllowlist.hasNoQuery(targetUrl)
                    && UrlAllowlist.toCanonicalUrl(targetUrl)
                        .equals(UrlAllowlist.toCanonicalUrl(view.getUrl()))) {
                    activity.runScript("window.syvirelPrepareNavigation?.();"
                        + "window.scrollTo({top:0,behavior:'smooth'})");
                    // The load itself is cancelled, and the page only scrolls.
                    return true;
                }
                // The target qualifies for the switch if it was announced, is not an allowed page,
                // or has no query.
                boolean morphTarget = fresh || !UrlAllowlist.isAllowedPage(targetUrl)
                                      || UrlAllowlist.hasNoQuery(targetUrl);
                // The switch needs a user tap on a non-redirect GET, an authenticated and
                // interactive page with the bridge ready and no dialog, a navigation context, two
                // different allowed same-host URLs, and a device that is not low on RAM.
                if ("GET".equals(request.getMethod()) && !request.isRedirect() && request.hasGesture()
                    && activity.authenticated
                    && activity.isInteractive()
                    && !activity.hybridDirty && activity.bridgeReady
                        && activity.activeDialog == null && !activity.navigationContext.isEmpty()
                    && morphTarget
                    && UrlAllowlist.isAllowedUrl(view.getUrl()) && UrlAllowlist.isAllowedUrl(targetUrl)
                    && !view.getUrl().equals(targetUrl)
                    && WorkspaceHosts.sameHost(view.getUrl(), targetUrl)
                    && !activity.getSystemService(ActivityManager.class).isLowRamDevice()) {
                    // The back animation and any pending permission request belong to the page
                    // being left.
                    activity.backAnimation.cancel();
                    activity.denyPendingPermission();
                    WebViewPool hist = activity.historyStack;
                    String scopedContext = activity.navigationContext;
                    // Reuse a pooled view of the target if the context is unchanged and the snapshot is recent.
                    WebView cachedTarget = null;
                    long snapshotTime = activity.navigationTime;
                    if (matchesIntent && UrlAllowlist.hasNoQuery(targetUrl)
                        && !hist.closed && !hist.context.isEmpty()
                        && hist.context.equals(scopedContext) && now >= snapshotTime
                        && now - snapshotTime < 30000) {
                        String canon = UrlAllowlist.toCanonicalUrl(targetUrl);
                        // A cached view is tried first; otherwise the suspend queue is searched
                        // for a view with the same canonical URL that was parked less than 60000
                        // ms ago.
                        WebView cached = hist.cachedViews.remove(canon);
                        if (cached != null) {
                            cachedTarget = cached;
                        } else {
                            var it = hist.suspendQueue.iterator();
                            while (it.hasNext()) {
                                var entry = it.next();
                                if (canon.equals(UrlAllowlist.toCanonicalUrl(entry.webView.getUrl()))
                                    && now >= entry.timestamp && now - entry.timestamp < 60000) {
                                    it.remove();
                                    // The queue entry's scheduled callback is removed together
                                    // with the entry, since its view is about to be shown.
                                    hist.mainHandler.removeCallbacks(entry.callback);
                                    cachedTarget = entry.webView;
                                    break;
                                }
                            }
                        }
                    }
                    // Record the transition in the history and park the current view.
                    if (matchesIntent) {
                        // For a pooled target, the history records that view's own URL instead of
                        // the tapped link.
                        String targetUrl2 = cachedTarget == null ? targetUrl : cachedTarget.getUrl();
                        // A pool that is closed, or that belongs to another context, is emptied
                        // before it takes the new entry.
                        if (hist.closed || !hist.context.equals(scopedContext)) {
                            hist.shutdown();
                        }
                        hist.context = scopedContext;
                        hist.closed = false;
                        String old = view.getUrl();
                        ArrayDeque<HistoryEntry> queue = hist.queue;
                        // The history holds at most 16 entries; once full, the oldest is dropped
                        // first.
                        if (queue.size() == 16) queue.removeFirst();
                        queue.addLast(new HistoryEntry(old, targetUrl2, false));
                        // The view being left is cached if cacheView accepts it; otherwise it is
                        // parked with the target URL and the current time.
                        if (!hist.cacheView(view)) {
                            hist.parkView(view, targetUrl2, now);
                        }
                    } else {
                        if (hist.closed || !hist.context.equals(scopedContext)) {
                            hist.shutdown();
                        }
                        String old = view.getUrl();
                        ArrayDeque<HistoryEntry> queue = hist.queue;
                        if (queue.size() == 16) queue.removeFirst();
                        // Entries made on this path are flagged true, and the view being left is
                        // always parked, never cached.
                        queue.addLast(new HistoryEntry(old, targetUrl, true));
                        hist.context = scopedContext;
                        hist.closed = false;
                        hist.parkView(view, targetUrl, now);
                    }
                    if (cachedTarget != null) {
                        // Show the pooled view and keep the current navigation context.
                        String ctxNow = activity.navigationContext;
                        long timeNow = activity.navigationTime;
                        activity.webView = cachedTarget;
                        activity.beginNavigation(cachedTarget.getUrl());
                        activity.navigationState.tryAdvance(cachedTarget.getUrl());
                        activity.cancelNavigationTimeout();
                        activity.navigationContext = ctxNow;
                        activity.navigationTime = timeNow;
                        activity.authenticated = true;
                        // The pooled view is resumed, gets its scripts again and is raised to the
                        // front, and its page is asked to refresh its session.
                        WebViewPool.resumeWebView(cachedTarget);
                        activity.injectScripts(cachedTarget);
                        cachedTarget.bringToFront();
                        activity.showErrorState(false);
                        activity.runScript("window.syvirelPrepareNavigation?.();"
                            + "window.syvirelRefreshSession?.();"
                            + "window.syvirelHybridWatch?.(true)");
                        return true;
                    }
                    // With no pooled view, a new WebView is created and loaded behind the old one,
                    // and the swipe controller holds both.
                    activity.webView = activity.createWebView();
                    activity.clearHistoryPending = matchesIntent;
                    SwipeBackController tc = activity.transitionController;
                    View content = activity.webView;
                    boolean dark = activity.darkMode;
                    // reset runs before the controller takes the old and new views, so no state
                    // from an earlier transition carries over.
                    tc.reset();
                    tc.webView = view;
                    tc.content = content;
                    tc.settled = false;
                    tc.coverShown = false;
                    tc.progress = 0f;
                    // The old view stays on top and takes the touches while the new one loads.
                    view.setVisibility(View.VISIBLE);
                    view.setOnTouchListener(new TouchBlocker());
                    view.bringToFront();
                    // The loading view is hidden from accessibility services and blocks touches
                    // until the swap.
                    content.setImportantForAccessibility(
                            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    content.setOnTouchListener(new TouchBlocker());
                    ViewParent attached = view.getParent();
                    // The skeleton cover needs a FrameLayout parent; without one, the cover counts
                    // as shown at once.
                    if (attached instanceof FrameLayout) {
                        SkeletonView skeletonView = new SkeletonView(view.getContext(), dark);
                        tc.cover = skeletonView;
                        ((FrameLayout) attached).addView(skeletonView,
                                new FrameLayout.LayoutParams(-1, -1));
                        // The cover fades in unless the target comes from the pool or animation is not possible.
                        if (matchesIntent || !ValueAnimator.areAnimatorsEnabled()
                            || view.getWidth() <= 0 || !view.isAttachedToWindow()) {
                            // Progress 1 shows the cover fully, with no animation.
                            tc.applyProgress(1f);
                            tc.coverShown = true;
                        } else {
                            tc.applyProgress(0f);
                            // The fade takes 180 ms; both listeners first check that tc.animator
                            // is still this animator, so a replaced fade stops affecting the
                            // controller.
                            ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
                            tc.animator = a;
                            a.setDuration(180);
                            a.setInterpolator(new DecelerateInterpolator());
                            a.addUpdateListener(new TransitionUpdateListener(tc, a));
                            a.addListener(new TransitionAnimatorListener(tc, a));
                            a.start();
                        }
                    } else {
                        tc.coverShown = true;
                    }
                    WebView next = activity.webView;
                    PageFrameHost skeleton = activity.pageFrameHost;
                    boolean activeDark = activity.darkMode;
                    ViewSwapConsumer onSkeletonDone = new ViewSwapConsumer(activity, next);
                    // The skeleton host is reset for each switch, before any skeleton page is
                    // chosen.
                    skeleton.reset();
                    // Bundled skeleton page for plain routes without query or fragment.
                    if (UrlAllowlist.isAllowedUrl(targetUrl)) {
                        Uri u = Uri.parse(targetUrl);
                        String path = u.getPath();
                        // Example: the path /plan/day in dark mode, with no query or fragment,
                        // gives plan-day-dark.html, which is used only if allowedFiles lists it.
                        if (skeleton.allowedRoutes.contains(path) && path.equals(u.getEncodedPath())
                            && u.getQuery() == null && u.getFragment() == null) {
                            String page = path.substring(1).replace('/', '-') + (activeDark ? "-dark.html" : "-light.html");
                            if (skeleton.allowedFiles.contains(page)) {
                                skeleton.ensureWebView();
                                if (skeleton.webView != null) {
                                    // Bundled pages are served from the
                                    // appassets.androidplatform.net origin.
                                    skeleton.currentUrl = "https://appassets.androidplatform.net/" + page;
                                    skeleton.pendingCallback = onSkeletonDone;
                                    ViewParent parent = skeleton.webView.getParent();
                                    // The skeleton WebView is taken out of any earlier parent and
                                    // added at index 0, below the container's other children.
                                    if (parent instanceof ViewGroup) ((ViewGroup)parent).removeView(skeleton.webView);
                                    skeleton.webView.setTranslationX(0f);
                                    skeleton.container.addView(skeleton.webView, 0, new FrameLayout.LayoutParams(-1, -1));
                                    skeleton.webView.loadUrl(skeleton.currentUrl);
                                }
                            }
                        }
                    }
                    // A new navigation token is taken before the target load starts.
                    activity.beginNavigation(targetUrl);
                    activity.webView.loadUrl(targetUrl);
                    // The load times out after 30 s.
                    WebView timedOut = activity.webView;
                    // The timeout runnable is kept in activity.loadTimeout and holds the view that
                    // is loading.
                    activity.handler.postDelayed(
                            activity.loadTimeout = new androidx.activity.p_2(1,
                                    activity, timedOut), 30000);
                    return true;
                }
                // When the switch does not apply, the pool is shut down and the WebView loads the
                // allowed URL itself.
                activity.historyStack.shutdown();
                return false;
            }
            // A GET to a workspace host that is not yet allowed goes through navigate in mode 2;
            // other methods fall through and load.
            if ("GET".equals(request.getMethod())) {
                navigate(view, url, activity.beginNavigation(url),
                    new PageLoadTask(view, url, 2));
                return true;
            }
        }
        // Subframes, and non-GET loads to hosts that are not allowed, continue in the WebView.
        return false;
    }
}
