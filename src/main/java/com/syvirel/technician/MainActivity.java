/*
 * Runs the app's single web-workspace screen. It creates hardened WebViews and starts every page
 * load through beginNavigation, which raises navigationState's token, so callbacks and tasks
 * holding an older token are refused. Page scripts talk back through a web message listener, and
 * handleBridgeMessage accepts each message type only for the current view, an allowed host, the
 * current documentId and the right sign-in state. Back presses are passed to the page, to cached
 * WebViews in historyStack, to the WebView's own history with a snapshot slide, or to a two-press
 * move-to-back. Lifecycle callbacks pause and hide the page, relock after 30 seconds away when a
 * biometric lock exists, and release cached views.
 */
package com.syvirel.technician;

import a1.l_2;
import a1.m_2;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.print.PrintManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.p_2;
import androidx.fragment.app.a0_2;

import app.compat.e0_2;

import c.f_2;

import com.google.firebase.messaging.FirebaseMessaging;

import f.c_2;
import f.g;
import f.h_2;
import f.i_2;
import f.k_2;

import g3.v_2;

import store.StateRegistry;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import o4.b_2;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.json.JSONObject;


import app.listener.ActionClickListener;
import app.listener.AppChromeClient;
import app.listener.AppUtils;
import app.listener.RequestToken;
import app.listener.BiometricKeyStore;
import app.listener.BiometricUnlockCallback;
import app.listener.WebViewRecord;
import app.listener.CancelListener;
import app.listener.DialogDismissListener;
import app.listener.DismissHandler;
import app.listener.DispatchAdapter;
import app.listener.DownloadSession;
import app.listener.DownloadStartListener;
import app.listener.DownloadTask;
import app.listener.FrameCommitTask;
import app.listener.PageVisualStateCallback;
import app.listener.GenerationRunnable;
import app.listener.HistoryEntry;
import app.listener.ScriptResultHandler;
import app.listener.ImeDoneListener;
import app.listener.JsDialogClickListener;
import app.listener.PageLoadTask;
import app.listener.ButtonAction;
import app.listener.NavigationClickListener;
import app.listener.RequestTicket;
import app.listener.NavigationWebViewClient;
import app.listener.PageFrameHost;
import app.listener.PageRefreshTask;
import app.listener.PasswordConfirmClickListener;
import app.listener.PrintSession;
import app.listener.PrintingWebViewClient;
import app.listener.RecentNavigationPredicate;
import app.listener.ResultCallback;
import app.listener.ScriptResultCallback;
import app.listener.ShellOverlay;
import app.listener.StopLoadingTask;
import app.listener.SwipeBackController;
import app.listener.StoreTask;
import app.listener.UpdatePrompter;
import app.listener.UrlAllowlist;
import app.listener.WebViewPool;
import app.listener.WebViewStateController;
import app.listener.WorkspaceHosts;

/**
 * Fields are public and are read and changed by the listener classes that are built with this
 * activity. Most guards combine webView identity, resumed, locked, navigationLocked and
 * navigationState's state and token. A new condition that should block page actions therefore
 * belongs in isPageActive, isInteractive or isUiReady, whichever fits the callers.
 */
public final class MainActivity extends k_2 {
    /**
     * Feature name checked with b_2.v. When the check fails, createWebView adds no message
     * listener and restoreWebView sets state 9 instead of creating a view.
     */
    private static final String WEB_MESSAGE_LISTENER_SUPPORT = "WEB_MESSAGE_LISTENER";

    /**
     * Host policy used before any URL is trusted: scripts run, history is kept and bridge messages
     * are accepted only when isAllowedHost passes.
     */
    public final WorkspaceHosts urlPolicy;
    /**
     * stamp holds the elapsedRealtime of the first back press of a pair, or -1 when no press is
     * waiting; handleBackPress compares it against a two-second window.
     */
    public final RequestToken backPressState;
    public final ExecutorService executor;
    /**
     * Per-navigation ticket: beginNavigation stores the URL in key, sets state 1 and increments
     * token. isPageActive requires state 2, and resetToState and restoreWebView store the other
     * states that showErrorState turns into error shells.
     */
    public final RequestTicket navigationState;
    public final Handler handler;
    public final WebViewPool historyStack;
    public final WebViewStateController pageSwitcher;
    public final f_2 fileChooserLauncher;
    public final f_2 notificationPermissionLauncher;
    public final f_2 cameraPermissionLauncher;
    /**
     * Holds the snapshot slide used for WebView back: c is the WebView being animated, b the URL
     * the back step should commit, d the snapshot ImageView and e the fallback runnable posted for
     * three seconds.
     */
    public final v_2 backAnimation;

    public final SwipeBackController transitionController;
    /**
     * Context string accepted from the page, 64 lowercase hex characters, or empty when none is
     * known. If a different non-empty value arrives later, the session is cleared.
     */
    public String navigationContext;
    /**
     * Random UUID made for each navigation; document-scoped bridge messages must echo it, so
     * messages from an earlier page are dropped.
     */
    public String documentId;
    public String pendingNavigationUrl;
    /**
     * UUID of the push registration in flight, or empty. A registration reply must carry it and
     * arrive within 30 seconds of pushRequestTime.
     */
    public String pushRequestId;
    public String hybridScript;
    // Cached text of the asset navigation-presentation.js, read by NavigationWebViewClient.
    public String navigationPresentationScript;
    /**
     * Generation number for hybrid back attempts; each attempt takes the next value so a late
     * script result for an earlier attempt can be told apart.
     */
    public long navigationCounter;
    public long navigationIntentTime;
    public long pushNavigationId;
    public long pushRequestTime;
    public long navigationTime;
    /**
     * elapsedRealtime recorded in onStop and reset to 0 in onResume. With a biometric lock, 30
     * seconds or more away forces a relock.
     */
    public long stoppedAt;
    /**
     * Navigation token compared in resolvePermission, so a camera grant only reaches the
     * navigation it was asked for.
     */
    public long cameraRequestId;
    /**
     * Token of the last navigationFrame message handled, -1 before any, so each navigation injects
     * its scripts only once through that path.
     */
    public long lastFrameId;
    // Password attempts: raised on each confirm and on dismiss, so a stale unlock result is dropped.
    public long passwordAttempt;
    /**
     * True while the notification permission request is open. It is saved in the instance state so
     * a recreated activity does not offer again during the same request.
     */
    public boolean notificationPending;
    public boolean backNavigating;
    public boolean navigationRoot;
    public PermissionRequest pendingPermissionRequest;
    public ValueCallback<Uri[]> fileChooserCallback;
    // The open file chooser's navigation token and whether it allows several files.
    public long fileChooserToken;
    public boolean fileChooserMultiple;
    public h_2 activeDialog;
    public h_2 passwordDialog;
    public p_2 loadTimeout;
    public StopLoadingTask navigationTimeout;
    public FrameLayout rootLayout;
    public ShellOverlay overlay;
    public PageFrameHost pageFrameHost;
    public BiometricKeyStore biometricStore;
    public PrintSession printHandler;
    public DownloadSession downloadHandler;
    public UpdatePrompter updatePrompter;
    public WorkspaceHosts preferences;
    public volatile WebView webView;
    /**
     * Set while restoreHistoryEntry loads a restored page in a new view under the old one;
     * onPageCommitted clears it and dismisses the old view.
     */
    public boolean overlayShowing;
    public boolean navigationLocked;
    public boolean clearHistoryPending;
    public boolean relockPending;
    public boolean resumed;
    public boolean locked;
    public boolean authenticated;
    public boolean pushEnabled;
    public volatile boolean bridgeReady;
    public boolean biometricPrompting;
    public boolean darkMode;
    public boolean hybridDirty;
    public boolean hidden;

    /**
     * Initial values matter: state 1 makes showErrorState show loading until the first page
     * commits, -1 marks "none" for the back-press stamp and lastFrameId, and ResultCallback modes
     * 1, 2 and 3 route the file chooser, notification permission and camera permission results.
     */
    public MainActivity() {
        ((StateRegistry) e.registry).f("androidx:appcompat", new i_2(this));
        h(new f.j_2(this));
        urlPolicy = new WorkspaceHosts();
        // Two worker threads, shut down in onDestroy.
        executor = Executors.newFixedThreadPool(2);
        navigationState = new RequestTicket();
        navigationState.state = 1;
        handler = new Handler(Looper.getMainLooper());
        backAnimation = new v_2(4);
        transitionController = new SwipeBackController();
        historyStack = new WebViewPool(new ButtonAction(this, 0));
        pageSwitcher = new WebViewStateController();
        backPressState = new RequestToken();
        backPressState.stamp = -1L;
        navigationContext = "";
        documentId = "";
        pendingNavigationUrl = "";
        bridgeReady = true;
        lastFrameId = -1L;
        pushRequestId = "";
        fileChooserLauncher = m(new ResultCallback(this, 1), new a0_2(4));
        notificationPermissionLauncher = m(new ResultCallback(this, 2), new a0_2(3));
        cameraPermissionLauncher = m(new ResultCallback(this, 3), new a0_2(3));
    }

    /**
     * Handles a page alert or confirm. If the view is not the active page, the dialog URL's host
     * differs from the page's host, or another dialog is open, the JsResult is cancelled at once
     * so the page is not left waiting. With cancelable true the positive button reads "confirm"
     * and a negative button is added; otherwise only "ok" is shown.
     */
    public static void showJsDialog(final MainActivity activity, final WebView webView, final String url, final String message, final JsResult result, final boolean cancelable) {
        if (!activity.isPageActive(webView) || !WorkspaceHosts.sameHost(url, webView.getUrl()) || activity.activeDialog != null) {
            result.cancel();
            return;
        }
        final g builder = new g(activity);
        final c_2 params = builder.b;
        builder.e(R.string.website_dialog);
        params.f = message;
        builder.d(cancelable ? R.string.confirm : R.string.ok, new JsDialogClickListener(result, 0));
        params.n = new CancelListener(1, result);
        if (cancelable) {
            builder.c(new JsDialogClickListener(result, 1));
        }
        // activeDialog is assigned before show, so a second page dialog arriving meanwhile fails
        // the null check above and is cancelled.
        activity.activeDialog = builder.a();
        activity.activeDialog.setOnDismissListener(new DismissHandler(3, activity));
        activity.activeDialog.show();
    }

    public final void denyPendingPermission() {
        // Denies and forgets a page's open camera request; called when the page or session changes
        // so an old request cannot be granted later.
        final var request = pendingPermissionRequest;
        if (request != null) {
            request.deny();
            pendingPermissionRequest = null;
        }
    }

    /**
     * The field is cleared before any check, so each request is answered exactly once, grant or
     * deny. A grant needs all of these: the system camera permission, a signed-in active page, the
     * ticket still on the token saved in cameraRequestId, and the request origin on the same host
     * as the page. Only video capture is granted, even if more was requested.
     */
    public final void resolvePermission(final boolean grant) {
        final var request = pendingPermissionRequest;
        pendingPermissionRequest = null;
        if (request == null) {
            return;
        }
        if (
                grant &&
                        q.e_2.a(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED &&
                        authenticated &&
                        webView != null &&
                        isPageActive(webView) &&
                        navigationState.matchesToken(cameraRequestId) &&
                        WorkspaceHosts.sameHost(request.getOrigin().toString(), webView.getUrl())
        ) {
            request.grant(new String[]{"android.webkit.resource.VIDEO_CAPTURE"});
            return;
        }
        request.deny();
    }

    /**
     * Applies the page's navigation context. A message for another document shuts down the history
     * stack and forgets the context. A signed-out state or a context that is not 64 lowercase hex
     * characters clears the whole session if a context was already known, otherwise it only resets
     * cached history. A context that changes from one non-empty value to another also clears the
     * session.
     */
    public final void handleSessionContext(final JSONObject bridgeData) {
        if (!documentId.equals(bridgeData.optString("document"))) {
            historyStack.shutdown();
            navigationContext = "";
            return;
        }
        final var context = bridgeData.optString("navigationContext");
        if (!authenticated || !bridgeData.optBoolean("authenticated") || !context.matches("[a-f0-9]{64}")) {
            if (!navigationContext.isEmpty()) {
                clearSession();
                return;
            }
            historyStack.reset();
            navigationContext = "";
            return;
        }
        if (!navigationContext.isEmpty() && !navigationContext.equals(context)) {
            clearSession();
            return;
        }
        // Cached history recorded under another context cannot be restored in this one, so it is
        // dropped before the new context is stored.
        if (!historyStack.context.isEmpty() && !historyStack.context.equals(context)) {
            historyStack.reset();
        }
        navigationContext = context;
        // handleBack accepts a cached-view restore only within 30 seconds of this time.
        navigationTime = SystemClock.elapsedRealtime();
        // Tells the page whether restorable history is pending, for example a call with true when
        // historyStack has a pending entry.
        runScript("window.syvirelHybridWatch?.(" + historyStack.hasPending() + ")");
    }

    /**
     * The navigation timeout is cancelled and the shell redrawn with first set to true only when
     * the current view loads an allowed host and the ticket accepts the URL through tryAdvance.
     */
    public final void onPageReady(final WebView view, final String url) {
        if (isCurrentView(view) && urlPolicy.isAllowedHost(url) && navigationState.tryAdvance(url)) {
            cancelNavigationTimeout();
            showErrorState(true);
        }
    }

    /**
     * Reacts to a visible page commit. If a restored entry was loading under the old view, the
     * commit ends that: the 30 second loadTimeout is removed, the old view is dismissed and the
     * spinner stopped. Otherwise, a snapshot slide prepared by handleBack for this view finishes
     * here. Any commit that is not for the active page with the ticket's key cancels the slide.
     */
    public final void onPageCommitted(final WebView callbackWebView, final String url) {
        final var matches = isPageActive(callbackWebView) && navigationState.matchesKey(url);
        final var animator = backAnimation;
        if (!matches) {
            animator.cancel();
            return;
        }
        if (overlayShowing) {
            overlayShowing = false;
            if (loadTimeout != null) {
                handler.removeCallbacks(loadTimeout);
                loadTimeout = null;
            }
            pageSwitcher.dismissWebView();
            overlay.updateSpinner(false);
            return;
        }
        if (animator.c == callbackWebView && animator.d != null) {
            final String expectedUrl = (String) animator.b;
            if (expectedUrl != null) {
                final var commitMatches = expectedUrl.equals(url);
                // Removes the three-second fallback posted in handleBack so it cannot cancel a
                // slide that is now running.
                callbackWebView.removeCallbacks((androidx.activity.k_2) animator.e);
                // Clearing the expected URL consumes this commit; a second commit for the same
                // view skips the slide block.
                animator.b = null;
                // A width of 0 would give a zero translation, so no animation is run in that case.
                if (commitMatches && ValueAnimator.areAnimatorsEnabled() && callbackWebView.isAttachedToWindow() && callbackWebView.getVisibility() == View.VISIBLE && callbackWebView.getWidth() != 0) {
                    ((ImageView) animator.d).animate().translationX(callbackWebView.getWidth()).setDuration(280L).setInterpolator(new DecelerateInterpolator()).withEndAction(new androidx.activity.k_2(4, animator)).start();
                    return;
                }
                animator.cancel();
            }
        }
    }

    /**
     * Runs after each resume. The notification offer is made only once: the flag is stored before
     * the request, so a denial is not asked again. On Android 13 and later with the permission
     * missing, this returns right after launching the request. Otherwise it syncs push state, runs
     * a pending biometric relock, and checks for updates when nothing else is on screen.
     */
    public final void checkNotificationOffer() {
        if (!resumed || isFinishing() || isDestroyed() || biometricPrompting || notificationPending || hidden) return;

        final var prefs = (SharedPreferences) preferences.hostStore;
        if (!prefs.getBoolean("offered_notifications", false)) {
            prefs.edit().putBoolean("offered_notifications", true).apply();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && q.e_2.a(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                notificationPending = true;
                notificationPermissionLauncher.G("android.permission.POST_NOTIFICATIONS");
                return;
            }
        }
        updatePushPermission();
        // relockPending is set by onCreate, onStop and onResume and consumed here, so the unlock
        // prompt appears once for each return to the app.
        if (locked && relockPending) {
            relockPending = false;
            authenticateBiometric(false, false);
        }
        if (!locked && !notificationPending && !hidden && !biometricPrompting) {
            updatePrompter.checkForUpdates();
        }
    }

    /**
     * New views are added at index 0 of rootLayout, below the overlay and any existing page, so
     * callers bring the view they want shown to the front. File and content access are off, mixed
     * content is blocked and third-party cookies are refused. The user agent gets an app marker
     * appended.
     */
    public final WebView createWebView() {
        final var webView = new WebView(this);
        webView.setSaveEnabled(false);
        webView.setSaveFromParentEnabled(false);
        final var settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSafeBrowsingEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setUserAgentString(settings.getUserAgentString() + " SyviRelAndroid/" + "0.8.28" + " SyviRelDistribution/" + "website");
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false);
        WebView.setWebContentsDebuggingEnabled(false);
        webView.setWebViewClient(new NavigationWebViewClient(this));
        webView.setWebChromeClient(new AppChromeClient(this, webView));
        webView.setDownloadListener(new DownloadStartListener(this, webView));
        // The message listener is registered only for the two origin rules listed. The WebView
        // delivers page messages to ResultCallback mode 0 only from matching origins.
        if (b_2.v(WEB_MESSAGE_LISTENER_SUPPORT)) {
            final Set<String> origins = Set.of("https://tech.portal.example", "https://*.portal.example");
            final ResultCallback listener = new ResultCallback(this, 0);
            // If this provider check fails after the feature check passed,
            // UnsupportedOperationException leaves createWebView and no view is added to the
            // layout.
            if (!a1.k_2.c.b()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            m_2 adapter;
            // When both checks pass, adapters are kept in a WeakHashMap keyed by WebView. Repeated
            // calls for one view then share an adapter, and the entry goes away with the view.
            // Otherwise a new adapter is made each time.
            if (a1.k_2.d.b() && z0.a_2.a) {
                final WeakHashMap adapters = z0.a_2.b;
                adapter = (m_2) adapters.get(webView);
                if (adapter == null) {
                    adapter = new m_2(l_2.a.createWebView(webView));
                    adapters.put(webView, adapter);
                }
            } else {
                adapter = new m_2(l_2.a.createWebView(webView));
            }
            final String[] allowedOrigins = origins.toArray(new String[0]);
            final WebViewProviderBoundaryInterface provider = adapter.a;
            provider.addWebMessageListener("SyviRelAndroid", allowedOrigins, new o4.a_2(new a1.h_2(0, listener)));
        }
        rootLayout.addView(webView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return webView;
    }

    /**
     * Shows the account-password dialog, either as an unlock fallback or, with disabling true, to
     * confirm turning the biometric lock off. It is refused while another prompt or dialog is
     * pending, the app is not resumed, no lock exists, or, when disabling, the signed-in page is
     * not active.
     */
    public final void showPasswordPrompt(final boolean disabling) {
        if (
                !resumed ||
                        biometricPrompting ||
                        passwordDialog != null ||
                        notificationPending ||
                        hidden ||
                        !biometricStore.hasLock() ||
                        (disabling && (!authenticated || webView == null || !isPageActive(webView)))
        ) {
            return;
        }

        // While locked there may be no WebView at all, because onCreate skips creating one when
        // locked, so the workspace URL is used. The URL and token saved here let the confirm
        // listener notice a page change while the dialog was open.
        final var expectedUrl = locked ? preferences.workspaceUrl() : webView.getUrl();
        final long expectedToken = navigationState.token;
        final var input = new EditText(this);
        input.setSingleLine(true);
        input.setHint(R.string.account_password);
        // The field is kept out of saved state, autofill and keyboard learning, and is capped at
        // 1024 characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setSaveEnabled(false);
        input.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);

        input.setImeOptions(EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING | EditorInfo.IME_ACTION_DONE);
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1024) });
        final var container = new FrameLayout(this);
        final var horizontalPadding = Math.round(getResources().getDisplayMetrics().density * 24.0f);
        container.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        container.addView(input);
        final var builder = new g(this);
        builder.e(disabling ? R.string.disable_biometric : R.string.use_account_password);
        final var params = builder.b;
        params.f = params.a.getText(R.string.password_unlock_body);

        params.r = container;
        // The confirm button is given no listener here; its click handler is set directly on
        // passwordDialog.g.i after show(), further down.
        builder.d(R.string.confirm, null);
        builder.c(null);
        params.k = params.a.getText(R.string.sign_in_again);

        // The neutral "sign in again" button goes through ActionClickListener mode 1.
        params.l = new ActionClickListener(1, this);
        passwordDialog = builder.a();
        passwordDialog.setCanceledOnTouchOutside(false);
        passwordDialog.setOnDismissListener(new DialogDismissListener(this, input, passwordDialog));
        // FLAG_SECURE on the dialog window keeps the password field out of screenshots and screen
        // recording.
        passwordDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        passwordDialog.show();

        passwordDialog.g.i.setOnClickListener(new PasswordConfirmClickListener(
                this,
                passwordDialog,
                input,
                expectedUrl,
                expectedToken,
                disabling
        ));

        input.setOnEditorActionListener(new ImeDoneListener(passwordDialog));
    }

    /**
     * Runs the load asked for by an open_jobs intent only once a view exists and the app is
     * unlocked. Cached history is reset first, and the flag is cleared so a later resume does not
     * load again.
     */
    public final void resumeIfPending() {
        if (openJobsPending && webView != null && !locked) {
            historyStack.reset();
            openJobsPending = false;
            handleNotificationIntent();
        }
    }

    /**
     * Pops the newest history entry and loads its backUrl in a fresh view created under the
     * current one. The current view is brought to the front and handed to pageSwitcher, and
     * overlayShowing stays set until onPageCommitted. A 30 second timeout is armed in case the
     * commit never arrives. Returns false, leaving the current page in place, when the queue is
     * empty or the URL fails host or allowlist checks.
     */
    public final boolean restoreHistoryEntry() {
        // This is read before shutdown and pollLast change the queue, because the pushed flag of the
        // entry being left decides how the old view is shown.
        final boolean slideOut = !historyStack.queue.isEmpty() && historyStack.queue.peekLast().pushed;
        historyStack.shutdown();
        final HistoryEntry entry = historyStack.queue.pollLast();
        final String url = entry == null ? null : entry.backUrl;
        if (url == null || !urlPolicy.isAllowedHost(url) || !UrlAllowlist.isAllowedUrl(url)) {
            return false;
        }
        final WebView previous = webView;
        webView = createWebView();
        pageSwitcher.attachWebView(previous, slideOut, null);
        previous.bringToFront();
        overlayShowing = true;
        beginNavigation(url);
        webView.loadUrl(url);
        final p_2 timeout = new p_2(1, this, webView);
        loadTimeout = timeout;
        handler.postDelayed(timeout, 30000L);
        return true;
    }

    /**
     * Scripts are dropped without notice while locked, not resumed, without a view, or when the
     * current URL is not an allowed host. Page hooks therefore never run on a foreign page, and
     * results are ignored because no callback is passed.
     */
    public final void runScript(final String script) {
        if (
                locked ||
                        !resumed ||
                        webView == null ||
                        !urlPolicy.isAllowedHost(webView.getUrl())
        ) {
            return;
        }
        webView.evaluateJavascript(script, null);
    }

    /**
     * Moves the ticket into an error state. States 1 and 2 are refused here, and so is any stale
     * token: a timeout task from navigation 5 that fires after navigation 6 began is ignored.
     * Otherwise cached pages, transitions, the context, the back slide and sign-in are all
     * dropped, and the shell is redrawn for the new state.
     */
    public final void resetToState(final int state, final long token) {
        if (
                isFinishing() ||
                        isDestroyed() ||
                        !navigationState.matchesToken(token) ||
                        state == 2 ||
                        state == 1
        ) {
            return;
        }
        final var animator = navigationState;
        animator.state = state;
        historyStack.reset();
        pageSwitcher.release();
        navigationContext = "";
        backNavigating = false;
        backAnimation.cancel();
        authenticated = false;
        cancelNavigationTimeout();
        showErrorState(false);
    }

    /**
     * Injects the page scripts only into the current, unlocked, resumed view on an allowed host
     * whose navigation has reached state 2.
     */
    public final void injectScripts(final WebView target) {
        if (
                !isCurrentView(target) ||
                        locked ||
                        !resumed ||
                        navigationLocked ||
                        !urlPolicy.isAllowedHost(target.getUrl()) ||
                        navigationState.state != 2
        ) {
            return;
        }
        try {
            // The four assets are read once, each capped at 65536 bytes, and joined with newlines.
            // If any read fails, hybridScript stays null and the next call tries again.
            if (hybridScript == null) {
                final var sources = new StringBuilder();
                for (final var name : new String[]{
                        "portal.js",
                        "pull-refresh.js",
                        "navigation-presentation.js",
                        "hybrid-navigation.js"
                }) {
                    try (var input = getAssets().open(name)) {
                        sources.append(new String(util.StreamUtils.readBounded(input, 65536), StandardCharsets.UTF_8)).append('\n');
                    }
                }

                hybridScript = sources.toString();
            }
            // The document id is set as a page global before the scripts run, and the resume hooks
            // run after them.
            target.evaluateJavascript("window.__syvirelHybridDocument=" + JSONObject.quote(documentId), null);
            target.evaluateJavascript(hybridScript, null);
            target.evaluateJavascript("window.syvirelHybridResume?.()", null);
            target.evaluateJavascript("window.syvirelPullRefreshResume?.()", null);
            CookieManager.getInstance().flush();
        } catch (final Exception exception) {
            showToast(R.string.offline_body);
        }
    }

    /**
     * Dispatches one message from a page script. The three push-registration replies go to the
     * last branch, which has its own checks. Every other type needs a main-frame sender, the
     * active page, an allowed origin and the same host as the page URL. Types that don't match a
     * case, or that fail their own checks, do nothing.
     */
    public final void handleBridgeMessage(final WebView view, final String origin, final boolean mainFrame, final JSONObject message) {
        final String type = message.optString("type");
        if (!type.equals("registered") && !type.equals("registrationFailed") && !type.equals("registrationRejected")) {
            if (!mainFrame || !isPageActive(view) || !urlPolicy.isAllowedHost(origin) || !WorkspaceHosts.sameHost(origin, view.getUrl())) {
                return;
            }
            final Set<String> documentScoped = Set.of("session", "navigationSession", "sessionUnavailable", "hybridDirty", "hybridMutation");
            // These messages are only accepted from the document this navigation injected
            if (documentScoped.contains(type) && (documentId.isEmpty() || !documentId.equals(message.optString("document")))) {
                return;
            }
            // Default download name, used when the page's name has nothing but whitespace once
            // cleaned.
            String fileName = "Portal";
            switch (type) {
                // If the page reports signed out while the app still thinks it is signed in, the
                // whole session is cleared. If the app is not signed in, the message is ignored.
                case "navigationSession":
                    if (documentId.equals(message.optString("document")) && authenticated) {
                        if (!message.optBoolean("authenticated")) {
                            clearSession();
                            return;
                        }
                        handleSessionContext(message);
                        return;
                    }
                    break;
                case "refreshIndicator":
                    // Drives the pull-to-refresh indicator from the page's pull distance, clamped
                    // to 0 to 400. The URL must still be the page's URL and no dialog may be open.
                    // A zero distance retracts a visible chevron.
                    if (isInteractive() && activeDialog == null && documentId.equals(message.optString("document"))
                            && message.optString("url").equals(webView.getUrl())) {
                        final float distance = (float) message.optDouble("distance", 0.0);
                        if (Float.isFinite(distance)) {
                            final var shell = overlay;
                            final float clamped = Math.max(0.0F, Math.min(400.0F, distance));
                            final boolean reducedMotion = message.optBoolean("reducedMotion");
                            final boolean dark = darkMode;
                            final var indicator = shell.spinner;
                            // While the shell overlay covers the page, pull updates are ignored.
                            if (shell.shellVisible) {
                                break;
                            }
                            if (Float.isFinite(clamped) && !indicator.active) {
                                if (clamped <= 0.0F) {
                                    if (indicator.showChevron) {
                                        indicator.showChevron = false;
                                        indicator.retract();
                                    }
                                } else {
                                    indicator.animate().withEndAction(null).cancel();
                                    indicator.spinAnimator.cancel();
                                    indicator.hiding = false;
                                    indicator.reduceMotion = reducedMotion;
                                    indicator.showChevron = true;
                                    indicator.backgroundDrawable.setColor(dark ? -13418155 : -460036);
                                    // 96 is the full-pull distance. Example: distance 48 gives
                                    // progress 0.5, start angle 0, sweep 140 and translation -56
                                    // dp, with overscroll 0. Distance 192 gives progress 1, sweep
                                    // 280 and overscroll 0.5, so the translation is (0.5 - 0.125)
                                    // * 64 + 72 - 72 = 24 dp.
                                    final float ratio = clamped / 96.0F;
                                    final float progress = Math.max(0.0F, Math.min(1.0F, ratio));
                                    indicator.startAngle = 180.0F * progress + -90.0F;
                                    indicator.sweepAngle = Math.max(8.0F, 280.0F * progress);
                                    indicator.chevronProgress = progress;
                                    final float pull = Math.max(0.0F, Math.min(1.0F, ratio));
                                    final float overscroll = Math.max(0.0F, Math.min(1.0F, (clamped - 96.0F) / 192.0F));
                                    indicator.setTranslationY(indicator.dpToPx((overscroll - overscroll * overscroll / 2.0F) * 64.0F
                                            + (pull * 112.0F + -40.0F) - 72.0F));
                                    // The indicator fades in over the first 32 units of pull;
                                    // distance 16 gives alpha 0.5.
                                    indicator.setAlpha(Math.min(1.0F, clamped / 32.0F));
                                    indicator.setScaleX(1.0F);
                                    indicator.setScaleY(1.0F);
                                    indicator.setVisibility(View.VISIBLE);
                                    indicator.invalidate();
                                }
                            }
                            indicator.bringToFront();
                            return;
                        }
                    }
                    break;
                // Prints page-supplied HTML through a separate 1x1 WebView with JavaScript, file,
                // content and network loads all off. Only one job runs at a time. The HTML may be
                // up to 20971520 characters, width 20 to 500 and height 20 to 1000. A missing
                // width or height reads as NaN and fails the isFinite check.
                case "printHtml":
                    if (authenticated) {
                        final PrintSession printer = printHandler;
                        final String html = message.optString("html");
                        final double width = message.optDouble("width");
                        final double height = message.optDouble("height");
                        final k_2 host = printer.activity;
                        if (printer.printView == null && html.length() <= 20971520 && Double.isFinite(width)
                                && Double.isFinite(height) && width >= 20.0 && width <= 500.0
                                && height >= 20.0 && height <= 1000.0) {
                            final WebView printView = new WebView(host);
                            printer.printView = printView;
                            printView.getSettings().setJavaScriptEnabled(false);
                            printer.printView.getSettings().setAllowFileAccess(false);
                            printer.printView.getSettings().setAllowContentAccess(false);
                            printer.printView.getSettings().setBlockNetworkLoads(true);
                            printer.printView.setWebViewClient(new PrintingWebViewClient(printer, width, height));
                            host.addContentView(printer.printView, new FrameLayout.LayoutParams(1, 1));
                            printer.printView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                            return;
                        }
                    }
                    break;
                // A page refresh must name the current URL. A URL that is not allowlisted retracts
                // the chevron and shows a toast. A clean page refreshes at once. A dirty page, and
                // a missing dirty flag counts as dirty, asks for confirmation first, and the
                // refresh task keeps the view and token taken now.
                case "refreshPage": {
                    final String url = message.optString("url");
                    final boolean dirty = message.optBoolean("dirty", true);
                    if (isInteractive() && activeDialog == null && url.equals(webView.getUrl())) {
                        if (!UrlAllowlist.isAllowedUrl(url)) {
                            final var indicator = overlay.spinner;
                            if (indicator.showChevron) {
                                indicator.showChevron = false;
                                indicator.retract();
                            }
                            showToast(R.string.refresh_unavailable);
                            return;
                        }
                        final WebView target = webView;
                        final long token = navigationState.token;
                        final PageRefreshTask refresh = new PageRefreshTask(this, target, token, url);
                        if (!dirty) {
                            refresh.run();
                            return;
                        }
                        final var indicator = overlay.spinner;
                        if (indicator.showChevron) {
                            indicator.showChevron = false;
                            indicator.retract();
                        }
                        final var alert = new g(this);
                        alert.e(R.string.refresh_title);
                        final var params = alert.b;
                        params.f = params.a.getText(R.string.refresh_unsaved);
                        alert.c(null);
                        alert.d(R.string.refresh_action, new ActionClickListener(2, refresh));
                        activeDialog = alert.a();
                        activeDialog.setOnDismissListener(new DismissHandler(2, this));
                        activeDialog.show();
                        return;
                    }
                    final var indicator = overlay.spinner;
                    if (indicator.showChevron) {
                        indicator.showChevron = false;
                        indicator.retract();
                        return;
                    }
                    break;
                }
                // Logout drops cached history, the context, any print or download in progress,
                // sign-in, the push binding, the stored workspace host and the password dialog.
                case "logout":
                    historyStack.reset();
                    navigationContext = "";
                    printHandler.cancel();
                    downloadHandler.pendingUrl = null;
                    downloadHandler.buffer = null;
                    authenticated = false;
                    clearPushBinding();
                    ((SharedPreferences) preferences.hostStore).edit().remove("workspace_host").apply();
                    dismissPasswordDialog();
                    return;
                // Only the profile menu page can toggle the lock. With no lock it enables one
                // (true, false); with a lock it asks to disable (false, true).
                case "biometricToggle":
                    if (authenticated && webView != null && isPageActive(webView) && !notificationPending && !hidden
                            && "/profile-menu".equals(Uri.parse(webView.getUrl()).getPath())) {
                        authenticateBiometric(!biometricStore.hasLock(), biometricStore.hasLock());
                        return;
                    }
                    break;
                // Opens the system notification settings for this app, accepted only from the
                // account notifications page.
                case "notificationSettings":
                    if (authenticated && webView != null && isPageActive(webView)
                            && "/account/notifications".equals(Uri.parse(webView.getUrl()).getPath())) {
                        startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                .putExtra("android.provider.extra.APP_PACKAGE", getPackageName()));
                        return;
                    }
                    break;
                case "print":
                    if (authenticated && webView != null) {
                        getSystemService(PrintManager.class)
                                .print("Portal", webView.createPrintDocumentAdapter("Portal"), null);
                        return;
                    }
                    break;
                // The page reports a change, so the bridge is marked not ready and cached back
                // views are dropped.
                case "hybridMutation":
                    bridgeReady = false;
                    historyStack.shutdown();
                    return;
                // Records where the page intends to go next, as long as the URL is on the page's
                // host and allowlisted; beginNavigation clears it again.
                case "navigationIntent":
                    if (webView != null && isPageActive(webView) && documentId.equals(message.optString("document"))
                            && WorkspaceHosts.sameHost(webView.getUrl(), message.optString("url"))
                            && UrlAllowlist.isAllowedUrl(message.optString("url"))) {
                        pendingNavigationUrl = message.optString("url");
                        navigationRoot = message.optBoolean("root");
                        navigationIntentTime = SystemClock.elapsedRealtime();
                        return;
                    }
                    break;
                // The first frame message for a navigation injects the scripts and asks for a
                // visual-state callback, using the token as its request id. A repeat for the same
                // token, for example a second message under token 7, breaks out without doing
                // anything.
                case "navigationFrame":
                    if (webView != null && isPageActive(webView) && documentId.equals(message.optString("document"))
                            && navigationState.matchesKey(message.optString("url"))) {
                        final WebView target = webView;
                        final String url = message.optString("url");
                        final RequestTicket ticket = navigationState;
                        if (isCurrentView(target) && isPageActive(target) && ticket.matchesKey(url)) {
                            final long token = ticket.token;
                            if (lastFrameId == token) {
                                break;
                            }
                            lastFrameId = token;
                            injectScripts(target);
                            target.postVisualStateCallback(token, new PageVisualStateCallback(this, target, token, url, 0));
                            return;
                        }
                    }
                    break;
                // Saves a page-built file: at most one pending download, the base64 text up to
                // 17825792 characters, and only PDF, PNG or JPEG.
                case "downloadBlob":
                    if (authenticated) {
                        final DownloadSession session = downloadHandler;
                        final String name = message.optString("name");
                        final String mime = message.optString("mime");
                        final String data = message.optString("data");
                        final MainActivity host = session.activity;
                        if (session.pendingUrl == null && session.buffer == null && data.length() <= 17825792) {
                            if (!Set.of("application/pdf", "image/png", "image/jpeg").contains(mime)) {
                                break;
                            }
                            try {
                                final byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                                // The declared type must match the file's magic bytes
                                if (bytes.length >= 4 && bytes.length <= 12582912 && (mime.equals("application/pdf")
                                        ? new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("%PDF")
                                        : mime.equals("image/png")
                                        ? (bytes[0] & 0xff) == 137 && bytes[1] == 80 && bytes[2] == 78 && bytes[3] == 71
                                        : (bytes[0] & 0xff) == 255 && (bytes[1] & 0xff) == 216
                                        && (bytes[2] & 0xff) == 255)) {
                                    session.buffer = bytes;
                                    session.navigationToken = host.navigationState.token;
                                    final String sanitized = name.replaceAll("[^a-zA-Z0-9._ -]", "_");
                                    boolean blank = true;
                                    for (int index = 0; index < sanitized.length(); ) {
                                        final int codePoint = sanitized.codePointAt(index);
                                        if (!Character.isWhitespace(codePoint)) {
                                            blank = false;
                                            break;
                                        }
                                        index += Character.charCount(codePoint);
                                    }
                                    if (!blank) {
                                        fileName = sanitized;
                                    }
                                    session.launcher.G(fileName.substring(0, Math.min(fileName.length(), 120)));
                                    return;
                                }
                            } catch (final Exception exception) {
                                session.buffer = null;
                                host.showToast(R.string.download_failed);
                                return;
                            }
                        }
                    }
                    break;
                case "navigationAppearance":
                    if (webView != null && isPageActive(webView) && documentId.equals(message.optString("document"))) {
                        // Only a real boolean true turns dark mode on; a string "true" or a
                        // missing value turns it off.
                        darkMode = Boolean.TRUE.equals(message.opt("dark"));
                        return;
                    }
                    break;
                // Like hybridMutation, but also marks the page dirty, so handleBack asks before
                // leaving until beginNavigation clears the flag.
                case "hybridDirty":
                    hybridDirty = true;
                    bridgeReady = false;
                    historyStack.shutdown();
                    return;
                // The page has no session to share, so restorable history and the context are
                // dropped.
                case "sessionUnavailable":
                    historyStack.shutdown();
                    navigationContext = "";
                    Log.d("PortalPush", "SESSION_UNAVAILABLE");
                    return;
                // If the page reports signed out while the app was signed in, the session is
                // cleared. Otherwise the sign-in and push flags are stored before
                // handleSessionContext, which reads authenticated. When signed in, the current
                // host is saved, cookies are flushed, push is registered, the page is told the
                // biometric and notification state, and an update check runs if the UI is free.
                case "session":
                    if (authenticated && !message.optBoolean("authenticated")) {
                        clearSession();
                        return;
                    }
                    authenticated = message.optBoolean("authenticated");
                    pushEnabled = message.optBoolean("push");
                    handleSessionContext(message);
                    if (!authenticated) {
                        historyStack.reset();
                        clearPushBinding();
                        dismissPasswordDialog();
                        return;
                    }
                    // The page-frame WebView is not prepared on low-RAM devices.
                    if (isPageActive(webView) && !getSystemService(ActivityManager.class).isLowRamDevice()) {
                        pageFrameHost.ensureWebView();
                    }
                    if (!pushEnabled) {
                        clearPushBinding();
                    }
                    if (webView != null) {
                        final String url = webView.getUrl();
                        if (urlPolicy.isAllowedHost(url)) {
                            ((SharedPreferences) preferences.hostStore).edit().putString("workspace_host", WorkspaceHosts.extractHost(url)).apply();
                        }
                    }
                    CookieManager.getInstance().flush();
                    registerPush();
                    notifyBiometricState();
                    notifyNotificationState();
                    if (isUiReady()) {
                        updatePrompter.checkForUpdates();
                        return;
                    }
                    break;
                default:
                    break;
            }
        } else if (mainFrame && isCurrentView(view) && urlPolicy.isAllowedHost(origin) && WorkspaceHosts.sameHost(origin, view.getUrl())
                && navigationState.matchesToken(pushNavigationId) && navigationState.state == 2 && authenticated && pushEnabled
                && ((SharedPreferences) preferences.hostStore).getBoolean("push_enabled", false) && !pushRequestId.isEmpty()
                && pushRequestId.equals(message.optString("request")) && SystemClock.elapsedRealtime() - pushRequestTime <= 30000L) {
            // The request id is cleared before the reply type is read, so every accepted reply
            // ends the request.
            pushRequestId = "";
            if (type.equals("registered")) {
                final String binding = message.optString("binding");
                // A binding must be 36 characters of lowercase hex and hyphens before it is
                // stored.
                if (!binding.matches("[a-f0-9-]{36}")) {
                    return;
                }
                ((SharedPreferences) preferences.hostStore).edit().putString("binding", binding).apply();
                Log.d("PortalPush", "REGISTERED");
            } else if (type.equals("registrationRejected")) {
                clearPushBinding();
                Log.d("PortalPush", "REGISTRATION_REJECTED");
            } else {
                Log.d("PortalPush", "REGISTRATION_RETRY");
            }
            notifyNotificationState();
        }
    }

    /**
     * Starts a push registration only for a signed-in, active page with push allowed by the page,
     * the stored preference and, on Android 13 and later, the permission. It is skipped while a
     * request from this navigation is younger than 30 seconds. The request id, token and time are
     * recorded before the asynchronous token fetch, so the reply checks in handleBridgeMessage can
     * match them.
     */
    public final void registerPush() {
        if (
                !authenticated ||
                        !pushEnabled ||
                        !((SharedPreferences) preferences.hostStore).getBoolean("push_enabled", false) ||
                        webView == null ||
                        !isPageActive(webView) ||
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && q.e_2.a(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) ||
                        (!pushRequestId.isEmpty() && navigationState.matchesToken(pushNavigationId) && SystemClock.elapsedRealtime() - pushRequestTime < 30000L)
        ) {
            return;
        }

        final var requestId = UUID.randomUUID().toString();
        pushRequestId = requestId;
        pushNavigationId = navigationState.token;
        pushRequestTime = SystemClock.elapsedRealtime();
        final ArrayList apps;

        synchronized (l2.g.j) {
            apps = new ArrayList<>(l2.g.k.values());
        }

        if (apps.isEmpty()) {
            l2.g.e(this);
        }
        FirebaseMessaging messaging;
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(l2.g.b());
        }
        // Turns on the messaging library's auto-init and saves "auto_init" as true in that
        // library's preferences before the token is requested.
        final b0.o_2 autoInit = messaging.e;
        synchronized (autoInit) {
            autoInit.d();
            final b0.i_2 listener = (b0.i_2) autoInit.c;
            if (listener != null) {
                autoInit.b.b(listener);
                autoInit.c = null;
            }
            final l2.g app = ((FirebaseMessaging) autoInit.e).a;
            app.a();
            final SharedPreferences.Editor editor = app.a.getSharedPreferences("com.google.firebase.messaging", 0).edit();
            editor.putBoolean("auto_init", true);
            editor.apply();
            ((FirebaseMessaging) autoInit.e).g();
            autoInit.d = Boolean.TRUE;
        }
        final String url = webView.getUrl();
        FirebaseMessaging tokenSource;
        synchronized (FirebaseMessaging.class) {
            tokenSource = FirebaseMessaging.getInstance(l2.g.b());
        }
        final k2.h_2 completion = new k2.h_2();
        tokenSource.f.execute(new p_2(4, tokenSource, completion));
        final k2.m_2 task = completion.a;
        // On success StoreTask receives the request id and the URL of the time of the request;
        // failures go to DispatchAdapter with the same id. Both run on the main thread.
        final StoreTask onToken = new StoreTask(this, requestId, url, 0);
        final f1.r_2 mainThread = k2.i_2.a;
        task.c(mainThread, onToken);
        task.b(mainThread, new DispatchAdapter(0, this, requestId));
    }

    /**
     * Forgets the push request and the stored binding and cancels every notification this app has
     * posted.
     */
    public final void clearPushBinding() {
        pushRequestId = "";
        ((SharedPreferences) preferences.hostStore).edit().remove("binding").apply();
        getSystemService(NotificationManager.class).cancelAll();
    }

    /**
     * Reports three flags to the page. permission is true only when the first check passes and the
     * relay channel's importance is not NONE; paired is true when a binding is stored. An example
     * call passes true, false, true.
     */
    public final void notifyNotificationState() {
        final int enabled = p.v_2.a(new p.w_2(this).a) ? 1 : 0;
        final var channel = AppUtils.ensureRelayChannel(this);
        final var permission = enabled != 0 && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        final var paired = !((SharedPreferences) preferences.hostStore).getString("binding", "").isEmpty();
        runScript("window.syvirelNotificationState?.(" + permission + "," + pushEnabled + "," + paired + ")");
    }

    /**
     * Sends the page whether a lock exists and the raw strong-biometric status code, but only
     * while signed in.
     */
    public final void notifyBiometricState() {
        if (!authenticated) {
            return;
        }

        final int status = new androidx.biometric.e_2(new a2.b_2(this)).b(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        runScript("window.syvirelBiometricState?.(" + biometricStore.hasLock() + "," + status + ")");
    }

    /**
     * Starts the biometric prompt to enable, disable or unlock. Without a usable strong biometric,
     * enabling shows a toast and the other two fall back to the password dialog. The token taken
     * before the prompt goes to BiometricUnlockCallback.
     */
    public final void authenticateBiometric(final boolean enabling, final boolean disabling) {
        if (
                biometricPrompting ||
                        passwordDialog != null ||
                        activeDialog != null ||
                        !resumed ||
                        isFinishing() ||
                        isDestroyed()
        ) {
            return;
        }

        final var status = new androidx.biometric.e_2(new a2.b_2(this)).b(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        if (status != BiometricManager.BIOMETRIC_SUCCESS) {
            if (enabling) {
                showToast(R.string.biometric_unavailable);
            } else {
                showPasswordPrompt(disabling);
            }
            return;
        }

        final long token = navigationState.token;
        try {
            final Cipher cipher;
            // Enabling makes a new key; unlocking and disabling open the stored one. An exception
            // from either, or from building the prompt, resets biometricPrompting, shows a toast
            // and, unless enabling, opens the password dialog.
            if (enabling) {
                cipher = BiometricKeyStore.createKey();
            } else {
                cipher = biometricStore.openCipher();
            }

            biometricPrompting = true;
            final var prompt = new androidx.biometric.x_2(
                    this,
                    q.d.a(this),
                    new BiometricUnlockCallback(this, enabling, disabling, token)
            );

            var builder = new androidx.biometric.w_2();
            builder.b = null;
            builder.c = null;
            builder.a_3 = 0;
            builder.b = getString(
                    enabling ? R.string.enable_biometric :
                            disabling ? R.string.disable_biometric :
                                    R.string.unlock_title
            );

            builder.a_3 = BiometricManager.Authenticators.BIOMETRIC_STRONG;

            // The negative button reads "cancel" when enabling and "use account password"
            // otherwise.
            builder.c = getString(
                    enabling ? R.string.cancel :
                            R.string.use_account_password
            );

            prompt.a(builder.b(), new v_2(cipher));
        } catch (final Exception exception) {
            biometricPrompting = false;
            showToast(R.string.biometric_failed);
            if (!enabling) {
                showPasswordPrompt(disabling);
            }
        }
    }

    /**
     * Stores whether notifications can be shown, which needs both the app setting and, on Android
     * 13 and later, the permission, then registers or drops the push binding to match.
     */
    public final void updatePushPermission() {
        final var context = this;
        final var manager = getSystemService(NotificationManager.class);
        final boolean allowed = manager.areNotificationsEnabled() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || q.e_2.a(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED);
        final var prefs = (SharedPreferences) preferences.hostStore;
        prefs.edit().putBoolean("push_enabled", allowed).apply();
        if (allowed) {
            registerPush();
        } else {
            clearPushBinding();
        }
    }

    /**
     * Chooses what the shell overlay shows, in priority order: the unlock shell while locked; a
     * hidden shell with a spinner during a back transition or restore; a hidden shell once the
     * allowed page is active, or still loading after one earlier commit; otherwise a loading or
     * error shell. Only the active-page branch passes first on to hideShell.
     */
    public final void showErrorState(final boolean first) {
        if (locked) {
            overlay.showShell(
                    R.string.unlock_title,
                    0,
                    R.string.unlock,
                    new ButtonAction(this, 1),
                    R.string.use_account_password,
                    new ButtonAction(this, 2),
                    false
            );
            return;
        }

        final var state = navigationState.state;
        final var backActive = transitionController.webView != null || overlayShowing;
        if (backActive && (state == 1 || state == 2)) {
            overlay.hideShell(false);
            final var refreshing = transitionController.isActive() || overlayShowing;
            overlay.updateSpinner(refreshing);
            return;
        }

        final var allowedPageActive = webView != null && urlPolicy.isAllowedHost(webView.getUrl());
        final var ticket = navigationState;
        if (allowedPageActive && (ticket.state == 2 || (ticket.state == 1 && ticket.committedOnce))) {
            overlay.hideShell(first);
            final var refreshing = state == 1;
            overlay.updateSpinner(refreshing);
            return;
        }

        final int title;
        final int body;
        // The case numbers are the values l0.h_2.b returns for the state. The two loading cases
        // show a bare loading group if a page has committed before, and a full loading shell if
        // not.
        switch (l0.h_2.b(state)) {
            case 0:
            case 1: {
                if (navigationState.committedOnce) {
                    final var shell = overlay;
                    final var container = shell.container;
                    container.animate().withEndAction(null).cancel();
                    container.setAlpha(1.0F);
                    container.setVisibility(View.VISIBLE);
                    container.bringToFront();
                    shell.shellVisible = true;
                    shell.lastShellKey = null;
                    shell.messageGroup.setVisibility(View.GONE);
                    shell.splash.setShown(false);
                    shell.loadingGroup.setVisibility(View.VISIBLE);
                    shell.spinner.hide();
                    shell.setActionsVisible(false);
                } else {
                    overlay.showShell(
                            R.string.loading_title,
                            R.string.loading_body,
                            0,
                            null,
                            0,
                            null,
                            true
                    );
                }
                return;
            }
            case 3: {
                title = R.string.server_title;
                body = R.string.server_body;
                break;
            }
            case 4: {
                title = R.string.tls_title;
                body = R.string.tls_body;
                break;
            }
            case 5: {
                title = R.string.session_title;
                body = R.string.session_body;
                break;
            }
            case 6: {
                title = R.string.timeout_title;
                body = R.string.timeout_body;
                break;
            }
            case 7: {
                title = R.string.renderer_title;
                body = R.string.renderer_body;
                break;
            }
            case 8: {
                title = R.string.update_title;
                body = R.string.webview_update;
                break;
            }
            default: {
                title = R.string.offline_title;
                body = R.string.offline_body;
                break;
            }
        }

        // The button reads "check again" for state 9 and "open workspace" for every other error.
        overlay.showShell(
                title,
                body,
                state == 9 ? R.string.check_again : R.string.open_workspace,
                new ButtonAction(this, 3),
                0,
                null,
                false
        );
    }

    /**
     * Ends the session: push, prompts, permission and camera requests, print and download work are
     * all dropped. A pending file chooser gets null so the page's request completes. The ticket
     * moves to state 6 under its current token, and the view is destroyed; restoreWebView creates
     * a new one when webView is null.
     */
    public final void clearSession() {
        clearPushBinding();
        pushEnabled = false;
        dismissPasswordDialog();
        denyPendingPermission();
        printHandler.cancel();
        downloadHandler.pendingUrl = null;
        downloadHandler.buffer = null;
        final ValueCallback<Uri[]> callback = fileChooserCallback;
        if (callback != null) {
            callback.onReceiveValue(null);
            fileChooserCallback = null;
        }
        resetToState(6, navigationState.token);
        final WebView expired = webView;
        webView = null;
        if (expired != null) {
            WebViewPool.destroyWebView(expired);
        }
    }

    public final void cancelNavigationTimeout() {
        if (navigationTimeout != null) {
            handler.removeCallbacks(navigationTimeout);
            navigationTimeout = null;
        }
    }

    /**
     * Hides and pauses the page, drops cached views and transitions, and redraws the shell, which
     * shows the unlock shell when locked. webView may still be null when this runs from onCreate.
     */
    public final void pauseWebView() {
        historyStack.reset();
        pageSwitcher.release();
        backAnimation.cancel();
        runScript("window.syvirelPullRefreshPause?.()");
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
            webView.onPause();
        }
        showErrorState(false);
    }

    /**
     * Resumes the existing view, loads any pending intent and reinjects the scripts. Without a
     * view and without message-listener support, the ticket moves to state 9 and the shell shows
     * it. Otherwise a new view is created and handleNotificationIntent loads it, which already
     * covers open_jobs, so the flag is cleared.
     */
    public final void restoreWebView() {
        if (webView != null) {
            webView.onResume();
            webView.setVisibility(View.VISIBLE);
            showErrorState(false);
            resumeIfPending();
            injectScripts(webView);
            return;
        }
        if (!b_2.v(WEB_MESSAGE_LISTENER_SUPPORT)) {
            final var ticket = navigationState;
            if (ticket.matchesToken(ticket.token)) {
                ticket.state = 9;
            }

            showErrorState(false);
            return;
        }
        webView = createWebView();
        handleNotificationIntent();
        openJobsPending = false;
    }

    public final void cancelBackExit() {
        backPressState.stamp = -1L;
        final var shell = overlay;
        if (shell != null) {
            shell.hideExitToast();
        }
    }

    /**
     * Cancels a restore in progress and any swipe-back transition, and releases the old view kept
     * for the swap.
     */
    public final void resetNavigation() {
        if (pageFrameHost != null) {
            pageFrameHost.reset();
        }
        if (loadTimeout != null) {
            handler.removeCallbacks(loadTimeout);
            loadTimeout = null;
        }
        transitionController.reset();
        clearHistoryPending = false;
        if (overlayShowing) {
            overlayShowing = false;
            pageSwitcher.release();
        }
    }

    /**
     * Callbacks from a replaced WebView fail this identity check and are ignored.
     */
    public final boolean isCurrentView(final WebView candidate) {
        return webView == candidate && !isFinishing() && !isDestroyed();
    }

    public final boolean isPageActive(final WebView target) {
        return isCurrentView(target) &&
                resumed &&
                !locked &&
                !updatePrompter.isUpdateRequired() &&
                !navigationLocked &&
                navigationState.state == 2 &&
                urlPolicy.isAllowedHost(target.getUrl());
    }

    public final boolean isInteractive() {
        return webView != null && isPageActive(webView) && !biometricPrompting && !notificationPending && !hidden && pendingPermissionRequest == null && fileChooserCallback == null && passwordDialog == null;
    }

    public final boolean isUiReady() {
        return resumed && !locked && !biometricPrompting && !notificationPending && !hidden && pageSwitcher.owner == null && !backNavigating && transitionController.webView == null && activeDialog == null && !isFinishing() && !isDestroyed();
    }

    /**
     * With a lock, a navigation counts as stale after 30 seconds or more in the background. For
     * example, stopped 45 seconds ago gives false, while stoppedAt 0 means not stopped.
     */
    public final boolean isNavigationCurrent(final long token) {
        return authenticated && !locked && !isFinishing() && !isDestroyed() && webView != null && navigationState.matchesToken(token) && navigationState.state == 2 && urlPolicy.isAllowedHost(webView.getUrl()) && !updatePrompter.isUpdateRequired() && (!biometricStore.hasLock() || stoppedAt == 0 || SystemClock.elapsedRealtime() - stoppedAt < 30000L);
    }

    public final void showToast(final int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public final void dismissPasswordDialog() {
        if (passwordDialog != null) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }
    }

    /**
     * The first press shows the exit toast for two seconds; a second press inside that window
     * moves the task to the back. Example: presses at 10000 ms and 11500 ms move it back, while a
     * second press at 12500 ms starts a new window. A stamp later than now also starts a new
     * window.
     */
    public final void handleBackPress() {
        final var now = SystemClock.elapsedRealtime();
        final var state = backPressState;
        final var previous = state.stamp;
        if (previous < 0L || now < previous || now - previous >= 2_000L) {
            state.stamp = now;
            final var shell = overlay;
            final var root = shell.root;
            final var toast = shell.exitToast;
            final var portalHideTask = shell.hideExitToastTask;
            root.removeCallbacks(portalHideTask);
            toast.setVisibility(View.VISIBLE);
            toast.bringToFront();
            root.postDelayed(portalHideTask, 2_000L);
            return;
        }

        state.stamp = -1L;
        overlay.hideExitToast();
        moveTaskToBack(true);
    }

    /**
     * Routes a back press. An update lock uses the two-press exit, and a running swap or hybrid
     * back ignores the press. An active swipe transition restores the history entry instead. A
     * page that cannot take the back press itself uses the native path below. Otherwise the page
     * gets the first chance at it.
     */
    public final void handleBack(final boolean allowPage) {
        if (updatePrompter.isUpdateRequired()) {
            handleBackPress();
            return;
        }
        if (pageSwitcher.owner != null) {
            return;
        }
        if (backNavigating) {
            return;
        }
        if (transitionController.webView != null) {
            cancelBackExit();
            if (transitionController.isActive()) {
                resetNavigation();
                restoreHistoryEntry();
                return;
            }
        } else if (!allowPage || webView == null || !authenticated || !isPageActive(webView) || hybridDirty) {
            var handled = false;
            final var transitionBase = webView;
            // Cached history is used only when it exists and the page is active or still loading.
            if (transitionBase != null && !locked && resumed && !updatePrompter.isUpdateRequired() && !historyStack.queue.isEmpty() && (isPageActive(webView) || navigationState.state == 1)) {
                // A dirty page gets a leave confirmation, at most one at a time, and the press is
                // marked handled either way.
                if (hybridDirty) {
                    if (activeDialog == null) {
                        final long token = navigationState.token;
                        final var target = webView;
                        final var alert = new g(this);
                        alert.e(R.string.hybrid_leave_title);
                        final var params = alert.b;
                        params.f = params.a.getText(R.string.hybrid_leave_body);
                        alert.c(null);
                        alert.d(R.string.confirm, new NavigationClickListener(this, target, token));
                        activeDialog = alert.a();
                        activeDialog.setOnDismissListener(new DismissHandler(1, this));
                        activeDialog.show();
                    }
                    handled = true;
                } else if (webView.canGoBack()) {
                    // The page's own history takes this press below
                } else if (authenticated && isPageActive(webView)) {
                    final var page = this.webView;
                    final var stack = historyStack;
                    final var url = page.getUrl();
                    final var currentContext = navigationContext;
                    final var contextTime = navigationTime;
                    final var nowMs = SystemClock.elapsedRealtime();
                    final var topEntry = stack.queue.peekLast();
                    final var restoredTargetUrl = topEntry == null ? null : topEntry.backUrl;
                    // A cached view can be reused only if the top entry's URL is the current URL,
                    // the stack's context equals the current context recorded less than 30 seconds
                    // ago, and a live view for backUrl is either cached under its canonical URL or
                    // waiting in suspendQueue.
                    final var restored = stack.hasPending() && topEntry != null && topEntry.url.equals(url) && !stack.context.isEmpty() && stack.context.equals(currentContext) && nowMs >= contextTime && nowMs - contextTime < 30_000L && ((restoredTargetUrl.equals(stack.cachedViews.get(UrlAllowlist.toCanonicalUrl(restoredTargetUrl)) == null ? null : stack.cachedViews.get(UrlAllowlist.toCanonicalUrl(restoredTargetUrl)).getUrl())) || stack.suspendQueue.stream().anyMatch(new RecentNavigationPredicate(topEntry, nowMs)));
                    if (restored) {
                        final var slideOut = !historyStack.queue.isEmpty() && historyStack.queue.peekLast().pushed;
                        final var source = this.webView;
                        final var pool = historyStack;
                        final var entry = pool.queue.peekLast();
                        WebView target;
                        if (entry != null) {
                            // The cached map is tried first and the entry is removed on a match.
                            // Otherwise suspendQueue is searched newest first, and the matching
                            // record is removed along with its pending callback.
                            final String key = UrlAllowlist.toCanonicalUrl(entry.backUrl);
                            target = pool.cachedViews.get(key);
                            found: {
                                if (target == null || !entry.backUrl.equals(target.getUrl())) {
                                    final Iterator iterator = pool.suspendQueue.descendingIterator();
                                    while (iterator.hasNext()) {
                                        final WebViewRecord cached = (WebViewRecord) iterator.next();
                                        if (entry.backUrl.equals(cached.webView.getUrl())) {
                                            target = cached.webView;
                                            iterator.remove();
                                            pool.mainHandler.removeCallbacks(cached.callback);
                                            break found;
                                        }
                                    }
                                    target = null;
                                } else {
                                    pool.cachedViews.remove(key);
                                }
                            }
                            if (target != null) {
                                pool.closed = false;
                                pool.queue.removeLast();
                                pool.onShutdown.run();
                            }
                        } else {
                            target = null;
                        }
                        // beginNavigation clears the context, so it is saved here and put back:
                        // the restored page belongs to the same session.
                        final var restoredContext = navigationContext;
                        final var restoredTime = navigationTime;
                        this.webView = target;
                        beginNavigation(target.getUrl());
                        // The restored page has already loaded, so the ticket is advanced at once
                        // instead of waiting for a load callback.
                        navigationState.tryAdvance(target.getUrl());
                        navigationContext = restoredContext;
                        navigationTime = restoredTime;
                        authenticated = true;
                        WebViewPool.resumeWebView(target);
                        injectScripts(target);
                        source.bringToFront();
                        showErrorState(false);
                        // When the entry was pushed, nothing is passed as a follow-up task.
                        // Otherwise the DownloadTask carries the source view and the old context
                        // so the swap can be completed or undone.
                        pageSwitcher.attachWebView(source, slideOut, slideOut ? null : new DownloadTask(this, target, restoredContext, source));
                        backNavigating = true;
                        final var token = navigationState.token;
                        final var startedAt = SystemClock.elapsedRealtime();
                        final var timeout = new FrameCommitTask(this, target, token);
                        handler.postDelayed(timeout, 1000L);
                        target.evaluateJavascript("window.syvirelPrepareNavigation?.()", new ScriptResultCallback(this, target, token, timeout, startedAt));
                        handled = true;
                    } else {
                        handled = restoreHistoryEntry();
                    }
                } else {
                    handled = restoreHistoryEntry();
                }
            }
            if (handled) {
                cancelBackExit();
                return;
            }
            // While a snapshot slide is waiting for its commit, further presses do nothing.
            if (backAnimation.d != null) {
                return;
            }
            if (!locked && webView != null && webView.canGoBack()) {
                cancelBackExit();
                final var target = webView.copyBackForwardList();
                // The target is the previous back-forward entry; an index below 0 gives no URL,
                // which cancels the slide.
                final var targetIndex = target.getCurrentIndex() - 1;
                final var targetUrl = targetIndex >= 0
                        ? target.getItemAtIndex(targetIndex).getUrl()
                        : null;
                if (
                        !isPageActive(webView) ||
                                targetUrl == null ||
                                !urlPolicy.isAllowedHost(targetUrl) ||
                                (UrlAllowlist.isAllowedPage(webView.getUrl()) && UrlAllowlist.isAllowedPage(targetUrl))
                ) {
                    backAnimation.cancel();
                } else {
                    final var current = webView.getUrl();
                    // Fragments are ignored, so going back from "/a#x" to "/a#y" stays in one
                    // document and no snapshot is taken.
                    final var documentChanged = current != null &&
                            !current.split("#", 2)[0].equals(targetUrl.split("#", 2)[0]);

                    if (documentChanged) {
                        final var animationTarget = webView;
                        final var animator = backAnimation;
                        animator.cancel();
                        if (ValueAnimator.areAnimatorsEnabled() && animationTarget.isAttachedToWindow() && animationTarget.getVisibility() == View.VISIBLE && animationTarget.getWidth() > 0 && animationTarget.getHeight() > 0 && animationTarget.getParent() instanceof FrameLayout) {
                            final var parent = (FrameLayout) animationTarget.getParent();
                            // Snapshot is capped at about two million pixels
                            final var maxPixels = 2_000_000d;
                            Bitmap bitmap = null;
                            try {
                                // Example: a 1440x2560 view has 3686400 pixels, so scale is about
                                // 0.737 and the bitmap is 1060x1885. The canvas is scaled down to
                                // draw into it, and FIT_XY stretches it back over the full view.
                                final var scale = Math.min(
                                        1d,
                                        Math.sqrt(maxPixels / ((double) animationTarget.getWidth() * animationTarget.getHeight()))
                                );
                                final var scaledWidth = Math.max(1, (int) (animationTarget.getWidth() * scale));
                                final var scaledHeight = Math.max(1, (int) (animationTarget.getHeight() * scale));
                                bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                                final var canvas = new Canvas(bitmap);
                                canvas.scale((float) scale, (float) scale);
                                // The scroll offset is undone so the visible part of the page is
                                // captured, not its top.
                                canvas.translate(-animationTarget.getScrollX(), -animationTarget.getScrollY());
                                animationTarget.draw(canvas);
                                animator.d = new ImageView(animationTarget.getContext());
                                ((ImageView) animator.d).setImageBitmap(bitmap);
                                ((ImageView) animator.d).setScaleType(ImageView.ScaleType.FIT_XY);
                                ((ImageView) animator.d).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                                ((ImageView) animator.d).setClickable(true);
                                final var layout = new FrameLayout.LayoutParams(
                                        animationTarget.getWidth(),
                                        animationTarget.getHeight()
                                );
                                layout.leftMargin = animationTarget.getLeft() - parent.getPaddingLeft();
                                layout.topMargin = animationTarget.getTop() - parent.getPaddingTop();
                                // Added just above the WebView, with margins that match the view's
                                // position inside the parent.
                                parent.addView((ImageView) animator.d, parent.indexOfChild(animationTarget) + 1, layout);
                            } catch (final RuntimeException | OutOfMemoryError exception) {
                                animator.cancel();
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                webView.goBack();
                                return;
                            }
                            animator.c = animationTarget;
                            animator.b = targetUrl;
                            // Fallback that runs after three seconds if no matching commit
                            // arrives.
                            animationTarget.postDelayed((androidx.activity.k_2) animator.e, 3_000L);
                        }
                    } else {
                        backAnimation.cancel();
                    }
                }
                webView.goBack();
            } else {
                handleBackPress();
            }
        } else {
            final var token = navigationState.token;
            final var target = webView;
            // Each hybrid back attempt gets a new number, and both the timeout and the script
            // result carry it, so only the current attempt acts.
            final var attempt = navigationCounter + 1L;
            navigationCounter = attempt;
            backNavigating = true;
            final var timeout = new GenerationRunnable(this, attempt, target, token);
            // The page gets one second to claim the back press through syvirelHybridBack.
            // GenerationRunnable takes over if it stays silent.
            handler.postDelayed(timeout, 1000L);
            target.evaluateJavascript(
                    "window.syvirelHybridBack?.() === true",
                    new ScriptResultHandler(this, timeout, attempt, target, token)
            );
        }
    }

    /**
     * Only the current, active view whose URL matches the ticket's key continues. It cancels the
     * restore timeout and lets a settled swipe transition finish: content to the front, progress
     * applied again, the cover removed, and a full reset if the cover was shown. A requested
     * history clear runs now, after the load.
     */
    public final void onPageFinished(final WebView candidate, final String url) {
        if (!isCurrentView(candidate) || !navigationState.matchesKey(url) || !isPageActive(candidate)) {
            return;
        }
        if (loadTimeout != null) {
            handler.removeCallbacks(loadTimeout);
            loadTimeout = null;
        }
        final var animator = transitionController;
        if (animator.content == candidate && animator.isActive()) {
            animator.settled = true;
            candidate.bringToFront();
            animator.applyProgress(animator.progress);
            animator.removeCover();
            if (animator.coverShown) {
                animator.reset();
            }
        }
        if (clearHistoryPending) {
            clearHistoryPending = false;
            webView.clearHistory();
        }
        // The page-frame host is reset once the page has finished.
        pageFrameHost.reset();
        overlay.updateSpinner(false);
    }

    /**
     * Starts every navigation and returns its new token. Cached views are dropped if the newest
     * suspended view expects a different next URL, and the cache is reset when the host changes.
     * Restorable history is kept only for allowed pages on the top entry's host, and the sign-in
     * pages listed are excluded.
     */
    public final long beginNavigation(final String url) {
        cancelBackExit();
        pendingNavigationUrl = "";
        final var stack = historyStack;
        final var keys = stack.cachedViews;
        final var last = stack.suspendQueue.peekLast();
        if (last != null && !last.nextUrl.equals(url)) {
            stack.shutdown();
        }
        if (!keys.isEmpty() && !WorkspaceHosts.sameHost(keys.keySet().iterator().next(), url)) {
            stack.reset();
        }
        var trustedPage = false;
        if (urlPolicy.isAllowedHost(url) &&
                (historyStack.queue.isEmpty() || WorkspaceHosts.sameHost(historyStack.queue.peekLast().backUrl, url))) {
            try {
                final String path = new URI(url).getPath();
                // Sign-in and hand-off pages never keep the restorable history
                trustedPage = path != null
                        && !path.matches("(?i).*/(?:login|logout|shop-session|handoff|two-factor-challenge)(?:/.*)?");
            } catch (final Exception ignored) {
            }
        }

        if (!trustedPage) {
            historyStack.reset();
        }
        navigationContext = "";
        hybridDirty = false;
        backNavigating = false;
        bridgeReady = true;
        navigationLocked = false;
        // Each navigation gets a new document id, and sign-in stays false until the page sends a
        // session message.
        documentId = UUID.randomUUID().toString();
        final var animator = backAnimation;
        // A pending snapshot slide survives only if this navigation goes to the URL that slide
        // expects.
        if (animator.c != null) {
            final var expected = (String) animator.b;
            if (expected == null || !expected.equals(url)) {
                animator.cancel();
            }
        }
        runScript("window.syvirelPullRefreshPause?.()");
        authenticated = false;
        pushRequestId = "";
        dismissPasswordDialog();
        denyPendingPermission();
        if (activeDialog != null) {
            // Any open page dialog is cancelled because it belongs to the page being left.
            activeDialog.cancel();
        }
        cancelNavigationTimeout();
        final var ticket = navigationState;
        ticket.key = url;
        ticket.state = 1;
        // Example: token 6 becomes 7. Tasks created earlier keep 6 for the matchesToken checks
        // used throughout this class, and the 30 second StopLoadingTask carries 7.
        final var token = ticket.token + 1L;
        ticket.token = token;
        navigationTimeout = new StopLoadingTask(this, token);
        handler.postDelayed(navigationTimeout, 30000L);
        showErrorState(false);
        return token;
    }

    /**
     * Sets up the secure, edge-to-edge window, builds the collaborators and the root layout, then
     * either pauses behind the lock or creates and loads the page. notificationPending comes from
     * the saved state, and the lock state comes from whether a biometric key exists.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            new y.b_2(this).j();
        } else {
            new a1.h_2(25, this).j();
        }

        super.onCreate(savedInstanceState);
        final var currentWindow = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            app.compat.DecorFitsCompat.setDecorFitsSystemWindows(currentWindow, false);
        } else {
            currentWindow.getDecorView().setSystemUiVisibility(
                    currentWindow.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setRecentsScreenshotEnabled(false);
        }

        preferences = new WorkspaceHosts(this);
        biometricStore = new BiometricKeyStore(this);
        downloadHandler = new DownloadSession(this);
        notificationPending = savedInstanceState != null && savedInstanceState.getBoolean("notification_pending");
        printHandler = new PrintSession(this);
        updatePrompter = new UpdatePrompter(this);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(getColor(R.color.shell_background));

        setContentView(rootLayout);
        overlay = new ShellOverlay(rootLayout);
        pageFrameHost = new PageFrameHost(rootLayout);
        e0_2.u(rootLayout, new b0.i_2(7));
        // Read before restoreWebView, which clears it after its own load has covered the request.
        openJobsPending = getIntent().getBooleanExtra("open_jobs", false);
        locked = biometricStore.hasLock();
        relockPending = locked;
        if (locked) {
            pauseWebView();
        } else {
            restoreWebView();
        }
        i().a(this, new androidx.fragment.app.w_2(this));
    }

    /**
     * The new intent is stored so handleNotificationIntent reads its extras. While locked or not
     * resumed, the flag waits for resumeIfPending in onResume.
     */
    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        setIntent(intent);
        openJobsPending = intent.getBooleanExtra("open_jobs", false);
        if (!locked && resumed && webView != null) {
            resumeIfPending();
        }
    }

    /**
     * The page hooks must run before resumed is cleared, because runScript drops scripts once the
     * activity is not resumed. The stop time starts the 30 second relock window, and with a lock
     * the page is hidden so it does not show on return before the relock.
     */
    @Override
    public final void onStop() {
        updatePrompter.visible = false;
        updatePrompter.handler.removeCallbacks(updatePrompter.recheckTask);
        updatePrompter.dismissPrompt();
        runScript("window.syvirelStopCamera?.()");
        runScript("window.syvirelPullRefreshPause?.()");
        super.onStop();
        resumed = false;
        if (activeDialog != null) {
            activeDialog.cancel();
        }
        dismissPasswordDialog();
        denyPendingPermission();
        if (locked && !biometricPrompting) {
            relockPending = true;
        }
        CookieManager.getInstance().flush();
        stoppedAt = SystemClock.elapsedRealtime();
        if (webView != null) {
            webView.onPause();
            if (biometricStore.hasLock()) {
                webView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The window is secure while paused, and onResume clears the flag. Every suspended cached view
     * is destroyed along with its pending callback, and transitions are released.
     */
    @Override
    public final void onPause() {
        overlay.spinner.hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        cancelBackExit();
        pageFrameHost.destroy();
        resetNavigation();
        final var stack = historyStack;
        final var suspendQueue = stack.suspendQueue;
        while (!suspendQueue.isEmpty()) {
            final var cached = suspendQueue.removeLast();
            stack.mainHandler.removeCallbacks(cached.callback);
            WebViewPool.destroyWebView(cached.webView);
        }
        stack.onShutdown.run();
        pageSwitcher.release();
        navigationContext = "";
        backNavigating = false;
        backAnimation.cancel();
        super.onPause();
    }

    /**
     * Stops update work and timers, answers a pending file chooser with null, and destroys the
     * view before shutting down the executor.
     */
    @Override
    public final void onDestroy() {
        pageFrameHost.destroy();
        historyStack.reset();
        pageSwitcher.release();
        backAnimation.cancel();
        updatePrompter.suppressed = true;
        updatePrompter.visible = false;
        updatePrompter.handler.removeCallbacks(updatePrompter.recheckTask);
        updatePrompter.dismissPrompt();
        updatePrompter.updateFetcher.cancelled = true;
        updatePrompter.updateFetcher.cancel();
        if (updatePrompter.updateFetcher.downloadTask != null) {
            updatePrompter.updateFetcher.downloadTask.cancel(true);
        }

        cancelNavigationTimeout();
        overlay.spinner.hide();
        overlay.hideExitToast();
        overlay.container.animate().cancel();
        overlay.splash.paused = true;
        overlay.splash.shown = false;
        overlay.splash.stopAnimation();
        dismissPasswordDialog();
        printHandler.cancel();
        if (fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(null);
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }

        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Relocks when a lock exists and the app was already locked or stopped for 30 seconds or more.
     * For example, stopped at 100000 ms and resumed at 131000 ms relocks, while 125000 ms does
     * not. When unlocked, the page is resumed, pending intents are loaded, scripts are reinjected
     * for an active page and the resume hooks run. stoppedAt goes back to 0 for the next stop.
     */
    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        if (biometricStore.hasLock() && (locked || stoppedAt > 0L && SystemClock.elapsedRealtime() - stoppedAt >= 30000L)) {
            if (!locked) {
                relockPending = true;
            }
            locked = true;
            pauseWebView();
        } else if (!locked) {
            if (webView != null) {
                webView.onResume();
                webView.setVisibility(View.VISIBLE);
            }

            showErrorState(false);
            resumeIfPending();
            if (webView != null && navigationState.state == 2) {
                injectScripts(webView);
            }
            runScript("window.syvirelResumeCamera?.()");
            runScript("window.syvirelRefreshSession?.()");
        }
        stoppedAt = 0;
    }

    /**
     * Runs after onResume so resumed is already true, which checkNotificationOffer requires.
     */
    @Override
    public final void onPostResume() {
        super.onPostResume();
        checkNotificationOffer();
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean("notification_pending", notificationPending);
        super.onSaveInstanceState(outState);
    }

    /**
     * At any trim level, cached back views, the page-frame host and swap state are released.
     */
    @Override
    public final void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        pageFrameHost.destroy();
        historyStack.shutdown();
        pageSwitcher.release();
        backNavigating = false;
    }

    /**
     * Set from the open_jobs extra and consumed by resumeIfPending or restoreWebView.
     */
    public boolean openJobsPending;

    /**
     * Picks the workspace URL, or a notification page when the intent's group matches the pattern
     * and its binding equals the stored binding. An event id of 36 hex-and-hyphen characters opens
     * that event; otherwise group "new_jobs" opens the group page with that group.
     */
    public final void handleNotificationIntent() {
        var targetUrl = preferences.workspaceUrl();
        final var intent = getIntent();
        final var group = intent.getStringExtra("notification_group");
        final var binding = intent.getStringExtra("notification_binding");
        final var eventId = intent.getStringExtra("notification_event");
        if (group != null && group.matches("[a-z0-9_]{1,64}") && binding != null &&
            !binding.isEmpty() && binding.equals(((SharedPreferences) preferences.hostStore).getString("binding", ""))) {
            final var notificationPath = eventId != null && eventId.matches("[a-f0-9-]{36}") ?
                "/android/notifications/" + eventId :
                "/notifications?group=" + group;
            // Swap the workspace URL's ten-character trailing path for the notification path
            targetUrl = targetUrl.substring(0, targetUrl.length() - 10) + notificationPath;
        }

        // The extras are removed so the same intent does not open the notification target again on
        // a later load.
        intent.removeExtra("notification_group");
        intent.removeExtra("notification_binding");
        intent.removeExtra("notification_event");
        intent.removeExtra("open_jobs");
        final long token = beginNavigation(targetUrl);
        final var target = webView;
        final var pageClient = (NavigationWebViewClient) target.getWebViewClient();

        // An allowed host loads directly; any other URL goes through the page client's navigate
        // path with PageLoadTask and the new token.
        if (urlPolicy.isAllowedHost(targetUrl)) {
            target.loadUrl(targetUrl);
        } else {
            pageClient.navigate(target, targetUrl, token, new PageLoadTask(target, targetUrl, 0));
        }
    }
}
