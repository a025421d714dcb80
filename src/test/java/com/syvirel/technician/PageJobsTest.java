/*
 * Robolectric tests for moving between pages. Links switch to a new WebView under a cover, leave
 * the app, or are blocked. Back first asks the page, then restores the parked page or goes back
 * inside the WebView. The tests also cover JS alert and confirm dialogs, pull to refresh, and the
 * navigationIntent and navigationFrame handshake. Script answers arrive through the answers queue
 * in the order the app asked, so each poll answers the most recent unanswered script.
 */
package com.syvirel.technician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J5 links, J6 back (and its other branches), J7 JS dialogs, J12 pull to refresh, J19 navigationIntent/navigationFrame. */
public class PageJobsTest extends AppRun {
    @Test
    public void j5LinksSwitchPagesUnderACoverAndLeaveOrAreBlocked() {
        signedIn();
        WebView dashboard = app.webView;
        // The switch makes a new WebView and shows a cover until the page loads.
        assertTrue(tap(HOST + "/jobs"));
        assertNotSame(dashboard, app.webView);
        assertEquals(HOST + "/jobs", shadow(app.webView).getLastLoadedUrl());
        assertNotNull(app.transitionController.cover);
        load();
        assertNull(app.transitionController.cover);
        // The dashboard WebView is parked in cachedViews under its URL, not destroyed.
        assertSame(dashboard, app.historyStack.cachedViews.get(DASH));
        session("false");
        assertTrue(tap("mailto:desk@portal.example"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(tap("intent://scan#Intent;end"));
        assertEquals(app.getString(R.string.link_blocked), ShadowToast.getTextOfLatestToast());
        // Form resubmission: confirming must send the second message, the resend, so only what 1
        // is recorded.
        List<Integer> sent = new ArrayList<>();
        Handler page = new Handler(Looper.getMainLooper(), message -> sent.add(message.what));
        client().onFormResubmission(app.webView, page.obtainMessage(0), page.obtainMessage(1));
        confirm(app.activeDialog);
        assertEquals(List.of(1), sent);
    }

    @Test
    public void j6BackRestoresTheParkedPage() {
        signedIn();
        WebView dashboard = app.webView;
        switchTo(HOST + "/jobs");
        back();
        assertEquals("window.syvirelHybridBack?.() === true", lastScript());
        // "false" means the page did not handle back, so the app falls back to the parked
        // dashboard.
        answers.poll().onReceiveValue("false");
        assertSame(dashboard, app.webView);
        assertEquals("window.syvirelPrepareNavigation?.()", lastScript());
        // After the prepare answer, the restored page is back in session and a session refresh is
        // asked for.
        answers.poll().onReceiveValue("null");
        settle();
        assertFalse(app.backNavigating);
        assertTrue(app.authenticated);
        assertNull(shell());
        assertTrue(lastScript().startsWith("window.syvirelRefreshSession?.()"));
    }

    @Test
    public void backConfirmsUnsavedChangesReloadsAnEntryOrGoesBackInThePage() {
        signedIn();
        switchTo(HOST + "/jobs");
        WebView jobs = app.webView;
        // hybridDirty makes back ask before leaving. Confirming clears the flag.
        post("hybridDirty", "{}");
        back();
        assertEquals(app.getString(R.string.hybrid_leave_title), shadowOf(app.activeDialog).getTitle().toString());
        confirm(app.activeDialog);
        assertFalse(app.hybridDirty);
        // The page declines back, so the dashboard loads fresh in a new WebView, because this
        // dashboard was never parked.
        answers.poll().onReceiveValue("false");
        assertNotSame(jobs, app.webView);
        assertEquals(DASH, shadow(app.webView).getLastLoadedUrl());
        load();
        session("false");
        // Loading /jobs inside the same WebView makes back step once through that WebView's own
        // history.
        load(HOST + "/jobs");
        session("false");
        back();
        answers.poll().onReceiveValue("false");
        assertEquals(1, shadow(app.webView).getGoBackInvocations());
    }

    @Test
    public void j7JsAlertAndConfirm() {
        signedIn();
        List<Boolean> results = new ArrayList<>();
        // The callback records whether the dialog confirmed (true) or cancelled (false).
        JsResult confirm = new JsResult(r -> results.add(r.getResult()));
        assertTrue(chrome().onJsConfirm(app.webView, DASH, "Delete the job?", confirm));
        assertEquals("Delete the job?", shadowOf(app.activeDialog).getMessage().toString());
        confirm(app.activeDialog);
        assertEquals(List.of(true), results);
        assertNull(app.activeDialog);
        JsResult alert = new JsResult(r -> results.add(r.getResult()));
        // An alert from another host is cancelled at once, with no dialog, which adds false.
        chrome().onJsAlert(app.webView, "https://north.portal.example/", "Hi", alert);
        assertEquals(List.of(true, false), results);
        assertNull(app.activeDialog);
    }

    @Test
    public void j12PullToRefresh() {
        signedIn();
        // A pull of 48 shows the spinner with its chevron. Visibility 0 is View.VISIBLE.
        post("refreshIndicator", "{distance:48}");
        assertTrue(app.overlay.spinner.showChevron);
        assertEquals(0, app.overlay.spinner.getVisibility());
        // dirty:false reloads at once. With no dirty flag the app asks first and reloads only on
        // confirm.
        post("refreshPage", "{dirty:false}");
        assertEquals(1, shadow(app.webView).getReloadInvocations());
        load();
        session("false");
        post("refreshPage", "{}");
        assertEquals(1, shadow(app.webView).getReloadInvocations());
        confirm(app.activeDialog);
        assertEquals(2, shadow(app.webView).getReloadInvocations());
    }

    @Test
    public void j19NavigationIntentAndFrame() {
        signedIn();
        WebView dashboard = app.webView;
        // root:true makes the next tap to that URL not be pushed and marks history to be cleared.
        post("navigationIntent", "{url:'" + HOST + "/jobs?status=open',root:true}");
        assertTrue(tap(HOST + "/jobs?status=open"));
        assertSame(dashboard, app.historyStack.cachedViews.get(DASH));
        assertFalse(app.historyStack.queue.peekLast().pushed);
        assertTrue(app.clearHistoryPending);
        WebView page = app.webView;
        String url = page.getUrl();
        // Once the page commits, the app asks it to await the navigation frame for this
        // documentId.
        client().onPageStarted(page, url, null);
        client().onPageCommitVisible(page, url);
        assertTrue(lastScript().endsWith("window.syvirelAwaitNavigationFrame?.(\"" + app.documentId + "\")"));
        int before = scripts.size();
        // The first navigationFrame stamps the document id and drops the cover. A second one runs
        // no script.
        post("navigationFrame", "{}");
        assertTrue(scripts.subList(before, scripts.size()).contains("window.__syvirelHybridDocument=\"" + app.documentId + "\""));
        assertNull(app.transitionController.cover);
        before = scripts.size();
        post("navigationFrame", "{}");
        assertEquals(before, scripts.size());
    }
}
