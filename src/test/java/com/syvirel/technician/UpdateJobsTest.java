/*
 * Checks the in-app update from end to end against the portal server, with signer.der as the app's
 * signer. Pressing the update button in the startup dialog leads to an install intent that views
 * an Android package archive. Closing the dialog removes it, and a minute later it still has not
 * come back.
 */
package com.syvirel.technician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** J18 in-app update. */
public class UpdateJobsTest extends AppRun {
    @Test
    public void j18ChecksPromptsDownloadsVerifiesInstallsAndLater() throws Exception {
        portal.PortalServer.start();
        signedBy("signer.der");
        start();
        until(() -> app.updatePrompter.dialog != null);
        app.updatePrompter.dialogView.updateButton.performClick();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        app.updatePrompter.dialogView.closeButton.performClick();
        assertNull(app.updatePrompter.dialog);
        pass(60_000);
        assertNull(app.updatePrompter.dialog);
    }
}
