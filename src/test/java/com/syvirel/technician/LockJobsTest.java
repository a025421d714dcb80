/*
 * Robolectric tests for the biometric lock. They cover turning it on from the profile menu,
 * relocking after 30 seconds away, unlocking with the biometric prompt or with the account
 * password checked by a local portal server, and signing in again. The tests resolve x_2.pending
 * with succeed, or with error 13, which leads to the password dialog. lockOn, lockAfterAWhile and
 * away build these states in that order.
 */
package com.syvirel.technician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.biometric.x_2;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J13 biometric lock, J14 password unlock, J15 sign in again, the unlock error paths. */
public class LockJobsTest extends AppRun {
    @Test
    public void j13BiometricLockEnablesRelocksAfter30sAndUnlocks() {
        lockOn();
        // 29 s away keeps the app unlocked and exactly 30 s locks it, which pins the boundary.
        away(29_000);
        assertFalse(app.locked);
        away(30_000);
        assertTrue(app.locked);
        assertEquals(app.getString(R.string.unlock_title), shell());
        // A successful prompt unlocks, removes the shell and reports the state (true,0) to the
        // page.
        x_2.pending.succeed();
        settle();
        assertFalse(app.locked);
        assertNull(shell());
        assertEquals("window.syvirelBiometricState?.(true,0)", lastScript());
        // Toggling again and confirming with the prompt turns the lock off.
        post("biometricToggle", "{}");
        x_2.pending.succeed();
        settle();
        assertFalse(app.biometricStore.hasLock());
    }

    @Test
    public void j14LockedStartUnlocksWithThePasswordOnTheServer() throws Exception {
        portal.PortalServer server = portal.PortalServer.start();
        lockOn();
        // The lock outlives the activity, so a fresh start comes up locked.
        controller.pause().stop().destroy();
        start();
        assertTrue(app.locked);
        // A real login cookie gives the password check a live session.
        CookieManager.getInstance().setCookie(HOST, portal.PortalServer.login("tech.portal.example"));
        x_2.pending.error(13, "Use account password");
        settle();
        field(app.passwordDialog).setText(server.password);
        confirm(app.passwordDialog);
        // Unlocking waits for the server's reply, so the test polls for it.
        until(() -> !app.locked);
        assertNull(app.passwordDialog);
        assertTrue(app.biometricStore.hasLock());
        assertEquals(DASH, shadow(app.webView).getLastLoadedUrl());
        load();
        assertNull(shell());
    }

    @Test
    public void j15SignInAgainClearsTheLockAndTheSession() {
        lockAfterAWhile();
        WebView old = app.webView;
        x_2.pending.error(13, "Use account password");
        settle();
        // The neutral button is "sign in again". A second dialog confirms it before lock, cookies
        // and WebView are cleared.
        click(app.passwordDialog, DialogInterface.BUTTON_NEUTRAL);
        confirm(ShadowDialog.getLatestDialog());
        settle();
        assertFalse(app.biometricStore.hasLock());
        assertFalse(app.locked);
        assertNotSame(old, app.webView);
        assertEquals(DASH, shadow(app.webView).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie(HOST));
    }

    @Test
    public void unlockErrorsKeepTheDialogAndTheLock() throws Exception {
        portal.PortalServer server = portal.PortalServer.start();
        lockAfterAWhile();
        x_2.pending.error(13, "Use account password");
        settle();
        EditText password = field(app.passwordDialog);
        // An empty password gets the account_password error without a server call.
        confirm(app.passwordDialog);
        assertEquals(app.getString(R.string.account_password), password.getError().toString());
        // lockOn left the session cookie as "none", so the correct password first meets an expired
        // session. After the loop logs in, "wrong" is reported as incorrect.
        Object[][] attempts = {{server.password, R.string.password_session_expired}, {"wrong", R.string.password_incorrect}};
        for (Object[] attempt : attempts) {
            password.setText((String) attempt[0]);
            confirm(app.passwordDialog);
            // The field stays disabled while the check runs, so waiting for it to be enabled waits
            // for the reply.
            until(password::isEnabled);
            assertEquals(app.getString((Integer) attempt[1]), password.getError().toString());
            CookieManager.getInstance().setCookie(HOST, portal.PortalServer.login("tech.portal.example"));
        }
        assertTrue(app.passwordDialog.isShowing());
        assertTrue(app.locked);
    }

    /** Turns the biometric lock on from the profile menu. */
    void lockOn() {
        signedIn(HOST + "/profile-menu");
        // Sets the session cookie to the value none, which the password test later relies on.
        CookieManager.getInstance().setCookie(HOST, portal.PortalServer.SESSION_COOKIE + "=none");
        post("biometricToggle", "{}");
        x_2.pending.succeed();
        settle();
        assertTrue(app.biometricStore.hasLock());
    }

    /** With the lock on, leaves the app for 30 s and comes back to the prompt. */
    void lockAfterAWhile() {
        lockOn();
        away(30_000);
        // Returning after 30 s must have opened a new prompt.
        assertNotNull(x_2.pending);
    }

    void away(long millis) {
        controller.pause().stop();
        pass(millis);
        // postResume plus settle delivers the return path that checks the time away.
        controller.restart().start().resume().postResume();
        settle();
    }
}
