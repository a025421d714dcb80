/*
 * Robolectric tests for push. They cover the notification permission offer at start, device
 * registration through a page script, the page's reply that stores the binding, the notification
 * state sent back, and opening a tapped notification. A reply counts only when it names the
 * current pushRequestId and a well-formed binding, only once, and only within 30 s. freshPush
 * empties l2.g.k before every test.
 */
package com.syvirel.technician;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J16 push (permission offer, registration, replies, notification state, notification tap), the reply rules. */
public class PushJobsTest extends AppRun {
    static final String BINDING = "5b1c9a0e-2f3d-4c6b-8a7e-9d0f1e2a3b4c";

    @Before
    public void freshPush() {
        // Holding l2.g.j's monitor while clearing l2.g.k keeps entries from an earlier test from
        // leaking in.
        synchronized (l2.g.j) {
            l2.g.k.clear();
        }
    }

    @Test
    public void j16OffersRegistersTakesTheReplyAndOpensATappedNotification() {
        String[] notifications = {"android.permission.POST_NOTIFICATIONS"};
        // With the notification permission denied, start must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(notifications);
        start();
        ShadowActivity.PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
        assertArrayEquals(notifications, asked.requestedPermissions);
        shadowOf(app.getApplication()).grantPermissions(notifications);
        app.onRequestPermissionsResult(asked.requestCode, notifications, new int[] {0});
        load();
        session("true");
        until(() -> lastScript().startsWith("window.syvirelRegisterDevice?.("));
        // The registration script carries the request id as its last argument.
        assertTrue(lastScript().endsWith(",\"" + app.pushRequestId + "\")"));
        post("registered", "{request:'" + app.pushRequestId + "',binding:'" + BINDING + "'}");
        SharedPreferences prefs = (SharedPreferences) app.preferences.hostStore;
        assertEquals(BINDING, prefs.getString("binding", ""));
        assertEquals("window.syvirelNotificationState?.(true,true,true)", lastScript());
        String event = UUID.randomUUID().toString();
        // The tap's binding equals the stored one, so the event URL loads.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("notification_group", "jobs")
            .putExtra("notification_binding", BINDING).putExtra("notification_event", event).putExtra("open_jobs", true));
        assertEquals(HOST + "/android/notifications/" + event, shadow(app.webView).getLastLoadedUrl());
    }

    @Test
    public void registrationRepliesCountOnlyForTheirRequestOnceWithin30s() {
        start();
        load();
        SharedPreferences prefs = (SharedPreferences) app.preferences.hostStore;
        session("true");
        until(() -> lastScript().startsWith("window.syvirelRegisterDevice?.("));
        String request = app.pushRequestId;
        // A reply for another request changes nothing.
        post("registered", "{request:'other',binding:'" + BINDING + "'}");
        assertEquals(request, app.pushRequestId);
        // An upper-case binding is refused but still uses up the request, clearing the id.
        post("registered", "{request:'" + request + "',binding:'" + BINDING.toUpperCase() + "'}");
        assertEquals("", app.pushRequestId);
        // A correct reply after the id is cleared is ignored, so the binding is still "" at the
        // end.
        post("registered", "{request:'" + request + "',binding:'" + BINDING + "'}");
        session("true");
        until(() -> lastScript().startsWith("window.syvirelRegisterDevice?.("));
        // 30_001 ms is just past the 30 s window, so even the matching reply is dropped.
        pass(30_001);
        post("registered", "{request:'" + app.pushRequestId + "',binding:'" + BINDING + "'}");
        assertEquals("", prefs.getString("binding", ""));
    }
}
