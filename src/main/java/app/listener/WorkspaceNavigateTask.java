/*
 * Acts on a host check when the state is 1. A verified host is cached and onDone runs. A host
 * under maintenance is sent to the portal login with a return URL kept on the client. Other
 * outcomes reset the navigation to state 3.
 */
package app.listener;

import android.webkit.WebView;

import com.syvirel.technician.MainActivity;

import web.UrlRules;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Applies a workspace check on the UI thread, only while the web view and token still match.
 */
public final class WorkspaceNavigateTask implements Runnable {
    public final NavigationWebViewClient owner;
    public final WebView webView;
    public final String url;
    public final long token;
    public final boolean ok;
    public final boolean underMaintenance;
    public final Runnable onDone;

    public WorkspaceNavigateTask(NavigationWebViewClient owner, WebView webView, String url, long token, boolean ok, boolean underMaintenance, Runnable onDone) {
        this.owner = owner;
        this.webView = webView;
        this.url = url;
        this.token = token;
        this.ok = ok;
        this.underMaintenance = underMaintenance;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        NavigationWebViewClient navigationWebViewClient = this.owner;
        MainActivity mainActivity = navigationWebViewClient.activity;
        WebView webView = this.webView;
        if (mainActivity.isCurrentView(webView)) {
            RequestTicket requestTicket = mainActivity.navigationState;
            // A token mismatch means a newer navigation has started, so this result is dropped
            // silently.
            if (requestTicket.matchesToken(token)) {
                // Results that arrive in any state other than 1 are ignored.
                if (requestTicket.state == 1) {
                    String url = this.url;
                    String extractHost = WorkspaceHosts.extractHost(url);
                    // A URL with no extractable host cannot be checked, so the navigation resets.
                    if (extractHost == null) {
                        mainActivity.resetToState(3, token);
                    } else if (this.ok) {
                        WorkspaceHosts workspaceHosts = mainActivity.urlPolicy;
                        // The host is cached only if it survives a round trip through extractHost
                        // when rebuilt as an https URL.
                        if (extractHost.equals(WorkspaceHosts.extractHost("https://" + extractHost))) {
                            ((ConcurrentHashMap.KeySetView) workspaceHosts.hostStore).add(extractHost);
                        }
                        // onDone runs even when the host was not cached, because verification
                        // already succeeded.
                        this.onDone.run();
                    } else if (this.underMaintenance) {
                        // Remember where to go once the login page has finished.
                        String returnUrl = !UrlRules.isResumable(url) ? androidx.datastore.preferences.protobuf.p_2.concat("https://", extractHost, "/login") : url;
                        navigationWebViewClient.pendingUrl = returnUrl;
                        // beginNavigation runs before the WebView starts loading the same login
                        // URL.
                        mainActivity.beginNavigation("https://tech.portal.example/login");
                        webView.loadUrl("https://tech.portal.example/login");
                    } else {
                        // Neither verified nor under maintenance, so reset to state 3.
                        mainActivity.resetToState(3, token);
                    }
                }
            }
        }
    }
}
