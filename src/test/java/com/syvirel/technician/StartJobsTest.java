/*
 * Drives the activity through whole user journeys. j1 covers startup and first load, and j2 a
 * failed load followed by retry. j3 covers messages the signed-in page posts to the app, and j4 a
 * tap to another workspace host that the portal server accepts or refuses. j20 covers pause and
 * resume, memory trimming and recreation. In these tests, shell() gives the title of the shell
 * overlay shown over the page, and it is null once a load completes.
 */
package com.syvirel.technician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import start.Start;

/** J1 start and load, J2 shells and retry, J3 session bridge. */
public class StartJobsTest extends AppRun {
    @Test
    public void j1StartsAndLoadsTheWorkspace() throws Exception {
        start();
        assertEquals(DASH, shadow(app.webView).getLastLoadedUrl());
        assertEquals(app.getString(R.string.loading_title), shell());
        load();
        assertNull(shell());
        // The page gets its document id, then the four asset scripts in one.
        StringBuilder bundle = new StringBuilder();
        for (String name : new String[] {"portal.js", "pull-refresh.js", "navigation-presentation.js", "hybrid-navigation.js"}) {
            try (InputStream asset = app.getAssets().open(name)) {
                bundle.append(new String(asset.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
            }
        }
        // The bundle must be the script injected immediately after the document id, not merely any
        // later script.
        int document = scripts.indexOf("window.__syvirelHybridDocument=\"" + app.documentId + "\"");
        assertEquals(bundle.toString(), scripts.get(document + 1));
    }

    @Test
    public void j2ShowsTheErrorShellAndRetries() {
        start();
        WebViewClient client = client();
        // The page start comes before the error, as in a real load, so the error applies to the
        // navigation in progress.
        client.onPageStarted(app.webView, DASH, null);
        client.onReceivedError(app.webView, Start.request(DASH, false), null);
        assertEquals(app.getString(R.string.offline_title), shell());
        // Retrying must begin a new navigation whose token is larger than the failed one.
        long token = app.navigationState.token;
        app.overlay.container.findViewById(R.id.shell_primary).performClick();
        assertTrue(app.navigationState.token > token);
        assertEquals(app.getString(R.string.loading_title), shell());
        load();
        assertNull(shell());
    }

    @Test
    public void j3SessionBridge() {
        signedIn();
        assertTrue(app.authenticated);
        assertEquals(CONTEXT, app.navigationContext);
        // After sign-in the app pushes a biometric state of false and 0 to the page.
        assertTrue(scripts.contains("window.syvirelBiometricState?.(false,0)"));
        post("navigationAppearance", "{dark:true}");
        assertTrue(app.darkMode);
        post("hybridDirty", "{}");
        assertTrue(app.hybridDirty);
        assertFalse(app.bridgeReady);
        post("sessionUnavailable", "{}");
        // sessionUnavailable clears the navigation context but does not end the session;
        // authenticated is still true until logout.
        assertEquals("", app.navigationContext);
        post("logout", "{}");
        assertFalse(app.authenticated);
        // Logout also removes the stored workspace host from the preferences.
        assertFalse(((android.content.SharedPreferences) app.preferences.hostStore).contains("workspace_host"));
        session("false");
        // An unauthenticated navigationSession drops the WebView entirely and leaves the session
        // shell in its place.
        post("navigationSession", "{authenticated:false}");
        assertNull(app.webView);
        assertEquals(app.getString(R.string.session_title), shell());
    }

    @Test
    public void j4ChecksTheWorkspaceHostWithTheServer() {
        portal.PortalServer.start();
        start();
        load();
        String south = "https://south.portal.example/dashboard", north = "https://north.portal.example/dashboard";
        // Both taps are taken. The south host is then not allowed and the offline shell is shown,
        // which means the server refused it.
        assertTrue(tap(south));
        assertFalse(app.urlPolicy.isAllowedHost(south));
        assertEquals(app.getString(R.string.offline_title), shell());
        assertTrue(tap(north));
        // The north host is accepted only once the server answers, so the test waits until the
        // WebView has loaded it.
        until(() -> north.equals(shadow(app.webView).getLastLoadedUrl()));
        assertTrue(app.urlPolicy.isAllowedHost(north));
        load();
        assertNull(shell());
        assertEquals(2, app.navigationState.state);
    }

    @Test
    public void j20LifecycleHooksTrimAndSavedState() {
        signedIn();
        WebView dashboard = app.webView;
        // Switching to jobs keeps the dashboard WebView aside as a pending history entry, which
        // the trim below destroys.
        switchTo(HOST + "/jobs");
        controller.pause().stop();
        assertTrue(scripts.contains("window.syvirelStopCamera?.()"));
        assertTrue(shadow(app.webView).wasOnPauseCalled());
        scripts.clear();
        // A full return to the foreground resumes the camera and asks the page to refresh its
        // session.
        controller.restart().start().resume().postResume();
        assertTrue(scripts.contains("window.syvirelResumeCamera?.()"));
        assertTrue(scripts.contains("window.syvirelRefreshSession?.()"));
        assertTrue(app.historyStack.hasPending());
        // A background trim destroys the kept dashboard view and empties the pending history.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertTrue(shadow(dashboard).wasDestroyCalled());
        assertFalse(app.historyStack.hasPending());
        app.notificationPending = true;
        // The flag survives recreation only through saved state, because controller.get() is the
        // new activity instance.
        controller.recreate();
        assertTrue(controller.get().notificationPending);
    }
}
