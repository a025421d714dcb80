/*
 * Checks that each failure shows its own shell and that each shell's retry button reloads, and
 * that stale errors and reset tokens change nothing. It also checks the two-second window in which
 * a second back press leaves the app. httpError feeds an empty JSON error response with the given
 * status to the client. retry() asserts the button's label, presses it and expects the loading
 * shell again. Time is advanced with pass(), so the timeout and back-press windows are tested
 * without waiting.
 */
package com.syvirel.technician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslError;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.widget.Button;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;

import start.Start;

/** resetToState/showErrorState, the back-press two-second window. */
public class StateRulesTest extends AppRun {
    void httpError(String url, int status) {
        client().onReceivedHttpError(app.webView, Start.request(url, false),
            new WebResourceResponse("application/json", "UTF-8", status, "Error", Map.of(), new ByteArrayInputStream(new byte[0])));
    }

    void retry() {
        Button retry = app.overlay.container.findViewById(R.id.shell_primary);
        assertEquals(app.getString(R.string.open_workspace), retry.getText().toString());
        retry.performClick();
        assertEquals(app.getString(R.string.loading_title), shell());
    }

    @Test
    public void eachFailureShowsItsShellAndStaleOnesAreIgnored() {
        start();
        // An error for a URL other than the page being loaded leaves the loading shell in place.
        httpError(HOST + "/other", 503);
        // A reset carrying an older token is ignored, while one with the current token keeps the
        // load going.
        app.resetToState(4, app.navigationState.token - 1);
        app.resetToState(2, app.navigationState.token);
        assertEquals(app.getString(R.string.loading_title), shell());
        // 419 and 401 both lead to the session shell, and 404 is treated as offline.
        int[][] statuses = {{503, R.string.server_title}, {419, R.string.session_title}, {401, R.string.session_title},
            {404, R.string.offline_title}};
        for (int[] status : statuses) {
            httpError(DASH, status[0]);
            assertEquals(app.getString(status[1]), shell());
            retry();
        }
        boolean[] cancelled = {false};
        client().onReceivedSslError(app.webView, new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
        }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, DASH));
        // A TLS error cancels the request instead of proceeding, then shows the TLS shell.
        assertTrue(cancelled[0]);
        assertEquals(app.getString(R.string.tls_title), shell());
        retry();
        // Thirty seconds without a finished load shows the timeout shell.
        pass(30_000);
        assertEquals(app.getString(R.string.timeout_title), shell());
        retry();
        client().onRenderProcessGone(app.webView, new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        });
        // When the renderer crashes, the app drops its WebView, and retry then builds a new one
        // that loads normally.
        assertNull(app.webView);
        assertEquals(app.getString(R.string.renderer_title), shell());
        retry();
        load();
        assertNull(shell());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() {
        start();
        load();
        // First press at 0 ms shows the toast, which hides at 2,000 ms. A press at 2,000 ms opens
        // a new window instead of leaving. A press at 3,900 ms falls inside that window, so the
        // task moves to the back and the toast hides.
        back();
        assertEquals(View.VISIBLE, app.overlay.exitToast.getVisibility());
        pass(2_000);
        assertEquals(View.GONE, app.overlay.exitToast.getVisibility());
        back();
        assertFalse(shadowOf(app).isTaskMovedToBack());
        pass(1_900);
        back();
        assertTrue(shadowOf(app).isTaskMovedToBack());
        assertEquals(View.GONE, app.overlay.exitToast.getVisibility());
    }
}
