/*
 * Robolectric tests for the device jobs: camera access, the file chooser, link and blob downloads
 * through a save-as picker, printing, and opening notification settings. The pick helper answers
 * the latest startActivityForResult call with a chosen file, standing in for the user. The page
 * list records what the app grants or denies on a web permission request. Downloads run against a
 * local portal server, with a login cookie so that the link fetch returns a real report.
 */
package com.syvirel.technician;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import start.Start;

/** J8 camera, J9 file chooser, J10 downloads, J11 print, J17 notification settings. */
public class DeviceJobsTest extends AppRun {
    /**
     * Grant and deny calls on the fake PermissionRequest, in the order they arrive.
     */
    final List<String> page = new ArrayList<>();

    /** The user picks file in the picker the app opened; returns the picker's intent. */
    Intent pick(File file) {
        // settle runs the queued work so the result reaches the app before the caller checks it.
        ShadowActivity.IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
        shadowOf(app).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
        return picker.intent;
    }

    @Test
    public void j8CameraIsGrantedAfterTheOsPermission() {
        signedIn();
        // The page asks for video capture from the workspace origin. The app must ask the OS for
        // CAMERA before it answers.
        chrome().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(HOST + "/"); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { page.add("granted " + resources[0]); }
            public void deny() { page.add("denied"); }
        });
        ShadowActivity.PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
        assertArrayEquals(new String[] {"android.permission.CAMERA"}, asked.requestedPermissions);
        // The shadow is granted too, so a later permission check agrees with the result code 0
        // (PERMISSION_GRANTED).
        shadowOf(app.getApplication()).grantPermissions("android.permission.CAMERA");
        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        settle();
        // Exactly one grant, naming the same resource, and no deny.
        assertEquals(List.of("granted " + PermissionRequest.RESOURCE_VIDEO_CAPTURE), page);
    }

    @Test
    public void j9FileChooserHandsThePickedFileToThePage() {
        signedIn();
        // A one-element array lets the lambda store the URIs the callback receives.
        Uri[][] got = {null};
        File file = new File(app.getCacheDir(), "job.jpg");
        chrome().onShowFileChooser(app.webView, uris -> got[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        // The app launches the chooser's own GET_CONTENT intent and passes the picked URI back
        // unchanged.
        assertEquals(Intent.ACTION_GET_CONTENT, pick(file).getAction());
        assertArrayEquals(new Uri[] {Uri.fromFile(file)}, got[0]);
    }

    @Test
    public void j10DownloadsALinkAndABlobThroughSaveAs() throws Exception {
        portal.PortalServer.start();
        signedIn();
        // The server's login cookie makes the link fetch an authenticated request.
        CookieManager.getInstance().setCookie(HOST, portal.PortalServer.login("tech.portal.example"));
        File link = new File(app.getCacheDir(), "link.pdf"), blob = new File(app.getCacheDir(), "blob.png");
        // There is no disposition and the length is unknown (-1). A create-document picker still
        // opens, and the body is then written into the picked file.
        shadow(app.webView).getDownloadListener().onDownloadStart(HOST + "/files/latest", "", "", "application/pdf", -1);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick(link).getAction());
        // The write happens after the pick, so the test waits for it.
        until(() -> link.length() > 0);
        assertTrue(Files.readString(link.toPath(), StandardCharsets.US_ASCII).contains("Service report tech.portal.example"));
        // The eight-byte PNG signature. It is exactly what must end up in the saved file.
        byte[] png = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};
        post("downloadBlob", "{name:'job 7/photo.png',mime:'image/png',data:'" + Base64.encodeToString(png, 2) + "'}");
        // The slash in "job 7/photo.png" becomes an underscore, giving a single file name.
        assertEquals("job 7_photo.png", pick(blob).getStringExtra(Intent.EXTRA_TITLE));
        until(() -> blob.length() > 0);
        assertArrayEquals(png, Files.readAllBytes(blob.toPath()));
    }

    @Test
    public void j11PrintsThePageAndGivenHtml() {
        signedIn();
        post("print", "{}");
        assertTrue(Start.events.contains("print: Portal"));
        // printHtml loads the HTML into a separate WebView and prints only after that page has
        // finished.
        post("printHtml", "{html:'<p>Job 7</p>',width:100,height:150}");
        WebView sheet = app.printHandler.printView;
        assertEquals("<p>Job 7</p>", shadow(sheet).getLastLoadDataWithBaseURL().data);
        shadow(sheet).getWebViewClient().onPageFinished(sheet, "about:blank");
        // 100 × 150 mm becomes mils: 100 / 25.4 × 1000 ≈ 3937 and 150 / 25.4 × 1000 ≈ 5905.5,
        // which rounds to 5906.
        assertTrue(Start.events.contains("print: Brightline (3937 x 5906 mils)"));
    }

    @Test
    public void j17OpensNotificationSettingsFromItsPage() {
        // The request is honoured from the notifications account page.
        signedIn(HOST + "/account/notifications");
        post("notificationSettings", "{}");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}
