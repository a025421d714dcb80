/*
 * Unit and Robolectric tests for the URL rules. WorkspaceHosts decides which https hosts count as
 * workspace hosts. UrlAllowlist decides which paths and queries may load, which of them are pages,
 * and what their canonical form is. The stored workspace host falls back to the default dashboard
 * when it is not a bare workspace host. A notification tap opens its event or group only when its
 * binding equals the one stored under "android-device".
 */
package com.syvirel.technician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import app.listener.UrlAllowlist;
import app.listener.WorkspaceHosts;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** WorkspaceHosts, UrlAllowlist and handleNotificationIntent's URL rules. */
public class HostRulesTest extends AppRun {
    @Test
    public void extractHostTakesOnlyHttpsWorkspaceHosts() {
        // Only https with one lowercase label before portal.example is accepted. An explicit :443
        // is dropped from the result.
        assertEquals("tech.portal.example", WorkspaceHosts.extractHost("https://tech.portal.example/jobs?x=1"));
        assertEquals("a-1.portal.example", WorkspaceHosts.extractHost("https://a-1.portal.example:443/"));
        // A 63-character label is accepted. The same name with one more x, 64 characters, is
        // rejected below.
        assertEquals("n" + "x".repeat(62) + ".portal.example", WorkspaceHosts.extractHost("https://n" + "x".repeat(62) + ".portal.example"));
        // Rejected: http, user info, another port, upper case, two labels, the bare domain,
        // leading or trailing hyphens, a 64-character label, a trailing suffix, a backslash before
        // @, another scheme, and null.
        for (String url : new String[] {"http://tech.portal.example/", "https://user@tech.portal.example/", "https://tech.portal.example:8443/",
                "https://Tech.portal.example/", "https://a.b.portal.example/", "https://portal.example/", "https://-a.portal.example/",
                "https://a-.portal.example/", "https://n" + "x".repeat(63) + ".portal.example/", "https://tech.portal.example.evil/",
                "https://tech.portal.example\\@evil/", "javascript:alert(1)", null}) {
            assertNull(url, WorkspaceHosts.extractHost(url));
        }
        // sameHost ignores path, :443 and fragment. Both URLs must yield a workspace host, so two
        // equal http URLs are not the same host.
        assertTrue(WorkspaceHosts.sameHost("https://tech.portal.example/a", "https://tech.portal.example:443/b#c"));
        assertFalse(WorkspaceHosts.sameHost("https://tech.portal.example/a", "https://north.portal.example/a"));
        assertFalse(WorkspaceHosts.sameHost("http://x/", "http://x/"));
    }

    @Test
    public void workspaceUrlFallsBackForABadStoredHost() {
        start();
        // hostStore is read as SharedPreferences, so the test can write workspace_host directly.
        SharedPreferences prefs = (SharedPreferences) app.preferences.hostStore;
        // With nothing stored, workspaceUrl is the default dashboard.
        assertEquals(DASH, app.preferences.workspaceUrl());
        prefs.edit().putString("workspace_host", "north.portal.example").commit();
        assertEquals("https://north.portal.example/dashboard", app.preferences.workspaceUrl());
        // Values that carry another domain, a path, a port or user info all fall back to the
        // default dashboard.
        for (String bad : new String[] {"evil.example", "north.portal.example/x", "north.portal.example:8443", "a@north.portal.example"}) {
            prefs.edit().putString("workspace_host", bad).commit();
            assertEquals(bad, DASH, app.preferences.workspaceUrl());
        }
    }

    @Test
    public void allowedUrlsNeedAKnownPathNoExportQueryNoFragmentAndAtMost2048() {
        // Allowed: known sections, numeric ids from 1, known actions, id shapes such as A1 and
        // acme_1, and ordinary queries.
        for (String path : new String[] {"/jobs", "/account/security", "/jobs/12/edit", "/chat/3", "/bills/A1", "/suppliers/acme_1",
                "/price-list/p-1/v2", "/branches/4/account", "/jobs?status=open&page=2"}) {
            assertTrue(path, UrlAllowlist.isAllowedUrl(HOST + path));
        }
        // Rejected: unknown sections or actions, id 0, "AB", the export path, a trailing slash, a
        // fragment, and export, print, format, pdf or download query keys in any case, even when
        // later in the query or with an empty value.
        for (String path : new String[] {"/admin", "/jobs/0/edit", "/jobs/12/delete", "/bills/AB", "/price-list/export", "/jobs/",
                "/jobs#top", "/jobs?export=1", "/jobs?Print", "/jobs?a=1&FORMAT=csv", "/jobs?pdf=", "/jobs?download=x"}) {
            assertFalse(path, UrlAllowlist.isAllowedUrl(HOST + path));
        }
        assertFalse(UrlAllowlist.isAllowedUrl("http://tech.portal.example/jobs"));
        // The padded URL is exactly 2048 characters long and passes. One character more fails.
        String padded = HOST + "/jobs?q=";
        assertTrue(UrlAllowlist.isAllowedUrl(padded + "x".repeat(2048 - padded.length())));
        assertFalse(UrlAllowlist.isAllowedUrl(padded + "x".repeat(2049 - padded.length())));
    }

    @Test
    public void pagesAreOnlyPrimaryPathsAndTheirCanonicalUrlDropsTheQuery() {
        // /account/security is an allowed URL but not a page. isAllowedPage takes only primary
        // paths.
        assertTrue(UrlAllowlist.isAllowedPage(HOST + "/jobs?status=open"));
        assertFalse(UrlAllowlist.isAllowedPage(HOST + "/account/security"));
        assertFalse(UrlAllowlist.isAllowedPage(HOST + "/usage"));
        assertEquals(HOST + "/jobs", UrlAllowlist.toCanonicalUrl(HOST + "/jobs?status=open"));
        // toCanonicalUrl gives null for a URL that is not a page.
        assertNull(UrlAllowlist.toCanonicalUrl(HOST + "/jobs/12/edit"));
        assertFalse(UrlAllowlist.hasNoQuery(HOST + "/jobs?status=open"));
        assertTrue(UrlAllowlist.hasNoQuery(HOST + "/jobs"));
    }

    @Test
    public void aNotificationTapOpensItsEventOrGroupOnlyWithTheStoredBinding() {
        // Storing the binding before start lets the first tap match.
        String binding = "5b1c9a0e-2f3d-4c6b-8a7e-9d0f1e2a3b4c", event = "0d9c8b7a-6f5e-4d3c-2b1a-0f9e8d7c6b5a";
        RuntimeEnvironment.getApplication().getSharedPreferences("android-device", 0).edit().putString("binding", binding).commit();
        start(tap("jobs", binding, event));
        assertEquals(HOST + "/android/notifications/" + event, app.navigationState.key);
        // An invalid event id falls back to the group's list. Wrong group case, a 65-character
        // group, another binding, or a missing binding or group all fall back to the dashboard.
        String[][] cases = {{"jobs", binding, "not-an-event"}, {"Jobs", binding, event}, {"j".repeat(65), binding, event},
            {"jobs", "other", event}, {"jobs", null, event}, {null, binding, event}};
        String[] expected = {HOST + "/notifications?group=jobs", DASH, DASH, DASH, DASH, DASH};
        for (int i = 0; i < cases.length; i++) {
            controller.newIntent(tap(cases[i][0], cases[i][1], cases[i][2]).putExtra("open_jobs", true));
            assertEquals(String.join(",", cases[i]), expected[i], app.navigationState.key);
            // The binding extra is removed from the activity's intent after every tap.
            assertFalse(app.getIntent().hasExtra("notification_binding"));
        }
    }

    /**
     * Null arguments become null extras, which is how the missing-value cases are built.
     */
    static Intent tap(String group, String binding, String event) {
        return new Intent(Intent.ACTION_MAIN).putExtra("notification_group", group).putExtra("notification_binding", binding)
            .putExtra("notification_event", event);
    }
}
