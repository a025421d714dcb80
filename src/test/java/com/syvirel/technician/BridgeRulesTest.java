/*
 * Robolectric tests that drive the page-to-app bridge through AppRun's helpers and check which
 * messages the app acts on. A message is dropped when it comes from a subframe, from another
 * workspace host, from a document other than the page's, or while the activity is stopped. Session
 * replies keep or end the session depending on the navigation context they carry. Blob downloads
 * open a save-as picker only when the declared type is allowed and the decoded bytes start as that
 * type does.
 */
package com.syvirel.technician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** handleBridgeMessage's gates, handleSessionContext, downloadBlob's type and magic checks. */
public class BridgeRulesTest extends AppRun {
    @Test
    public void messagesPassOnlyFromTheActivePagesMainFrameOriginAndDocument() {
        // Each of the first three messages breaks one gate: a subframe, another workspace host,
        // and a fixed document id that is not the page's. None of them may clear bridgeReady.
        signedIn();
        send(HOST, false, "hybridMutation", "{}");
        send("https://north.portal.example", true, "hybridMutation", "{}");
        post("hybridMutation", "{document:'0f0e2b1c-0000-4000-8000-000000000000'}");
        // The same message is also dropped while the activity is stopped, so bridgeReady still
        // holds.
        controller.pause().stop();
        post("hybridMutation", "{}");
        assertTrue(app.bridgeReady);
        // After a full resume the unchanged message passes and clears bridgeReady. This shows that
        // the earlier drops came from the gates, not from the message.
        controller.restart().start().resume();
        post("hybridMutation", "{}");
        assertFalse(app.bridgeReady);
    }

    @Test
    public void sessionContextIsCheckedKeptAndAChangeOrLossEndsTheSession() {
        start();
        load();
        // The plain session message sets authenticated but leaves navigationContext empty, here
        // with an upper-case context.
        post("session", "{authenticated:true,navigationContext:'" + CONTEXT.toUpperCase() + "'}");
        assertTrue(app.authenticated);
        assertEquals("", app.navigationContext);
        // navigationSession with the exact context stores it and answers the page by calling the
        // watch hook with false.
        post("navigationSession", "{authenticated:true,navigationContext:'" + CONTEXT + "'}");
        assertEquals(CONTEXT, app.navigationContext);
        assertEquals("window.syvirelHybridWatch?.(false)", lastScript());
        // A context of the same length but with different characters tears down the WebView, signs
        // the user out and shows the session shell.
        post("navigationSession", "{authenticated:true,navigationContext:'" + CONTEXT.replace('0', 'e') + "'}");
        assertNull(app.webView);
        assertFalse(app.authenticated);
        assertEquals(app.getString(R.string.session_title), shell());
        // Pressing the shell's primary button brings a page back. After that, a context one
        // character short also removes the WebView.
        app.overlay.container.findViewById(R.id.shell_primary).performClick();
        load();
        session("false");
        post("navigationSession", "{authenticated:true,navigationContext:'" + CONTEXT.substring(1) + "'}");
        assertNull(app.webView);
    }

    @Test
    public void downloadBlobTakesOnlyAllowedTypesWhoseBytesMatch() {
        signedIn();
        // Flag 2 is Base64.NO_WRAP. The JPEG bytes FF D8 FF E0 are built directly because they are
        // not a printable prefix.
        String pdf = blob("%PDF-1.7"), png = blob("\u0089PNG"), jpeg = Base64.encodeToString(new byte[] {-1, -40, -1, -32}, 2);
        // Rejected, in order: a disallowed type, PDF bytes labelled PNG, a PNG signature with one
        // wrong byte, PNG bytes labelled PDF, only two JPEG start bytes, and 17825793 characters,
        // one more than 17 × 1048576.
        for (String wrong : new String[] {"{mime:'text/html',data:'" + pdf + "'}", "{mime:'image/png',data:'" + pdf + "'}",
                "{mime:'image/png',data:'" + blob("\u0089PNX") + "'}",
                "{mime:'application/pdf',data:'" + png + "'}", "{mime:'image/jpeg',data:'" + blob("\u00ff\u00d8") + "'}",
                "{mime:'application/pdf',data:'" + "A".repeat(17825793) + "'}"}) {
            post("downloadBlob", wrong);
        }
        // None of the rejected messages may open a picker.
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        // '=AAA' fails to decode, so the user gets the download_failed toast instead of a picker.
        post("downloadBlob", "{mime:'application/pdf',data:'=AAA'}");
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        // A blank name falls back to the title "Portal".
        post("downloadBlob", "{name:' ',mime:'image/jpeg',data:'" + jpeg + "'}");
        ShadowActivity.IntentForResult saveAs = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("Portal", saveAs.intent.getStringExtra(Intent.EXTRA_TITLE));
        // While the first save-as is still open, a second blob is refused instead of stacking
        // another picker.
        post("downloadBlob", "{name:'second',mime:'image/jpeg',data:'" + jpeg + "'}");
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        // Cancelling the open picker frees the slot for the next download.
        shadowOf(app).receiveResult(saveAs.intent, Activity.RESULT_CANCELED, null);
        // A 130-character name is cut to its first 120 characters.
        post("downloadBlob", "{name:'" + "x".repeat(130) + "',mime:'image/png',data:'" + png + "'}");
        assertEquals("x".repeat(120), shadowOf(app).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TITLE));
    }

    static String blob(String start) {
        return Base64.encodeToString((start + " rest of the file").getBytes(StandardCharsets.ISO_8859_1), 2);
    }
}
