/*
 * Connects the browser-chrome callbacks of one WebView to the MainActivity that owns it.
 * JavaScript alerts and confirms become app dialogs, and page progress drives the activity's
 * spinner. Camera permission requests and file pickers are admitted only when the activity is
 * authenticated and idle. Pending requests are stored on the activity together with the navigation
 * token current at that moment, and the activity finishes them later. Callbacks from a view that
 * is no longer the activity's current view are refused.
 */
package app.listener;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.syvirel.technician.MainActivity;

import java.util.Arrays;

public final class AppChromeClient extends WebChromeClient {
    public final MainActivity activity;
    public final WebView webView;

    public AppChromeClient(MainActivity activity, WebView webView) {
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true tells WebView that the app answers the alert itself. The final flag is
        // false here and true in onJsConfirm, and that flag is the only difference between the two
        // paths.
        MainActivity.showJsDialog(this.activity, view, url, message, result, false);
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        MainActivity.showJsDialog(this.activity, view, url, message, result, true);
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        // A request from any WebView other than the activity's current one is denied at once.
        if (!activity.isCurrentView(this.webView)) {
            request.deny();
            return;
        }
        MainActivity activity = this.activity;
        // The request is denied unless all of these hold: the user is authenticated and the
        // current page is active; no biometric prompt, notification, hidden state, password dialog
        // or other dialog is in progress; the origin has the same host as the current page; and
        // the resources include video capture. A request for audio alone is therefore denied.
        if (!activity.authenticated || activity.webView == null || !activity.isPageActive(activity.webView) || activity.biometricPrompting || activity.notificationPending || activity.hidden || activity.passwordDialog != null || activity.activeDialog != null || !WorkspaceHosts.sameHost(request.getOrigin().toString(), activity.webView.getUrl()) || !Arrays.asList(request.getResources()).contains("android.webkit.resource.VIDEO_CAPTURE")) {
            request.deny();
            return;
        }
        activity.pendingPermissionRequest = request;
        // The request and the navigation token of this moment are kept on the activity.
        // onPermissionRequestCanceled clears the request again if WebView withdraws it.
        activity.cameraRequestId = activity.navigationState.token;
        if (q.e_2.a(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            activity.resolvePermission(true);
        } else {
            // When the app lacks camera permission, the activity is marked hidden before the
            // system prompt is launched. Because hidden is one of the deny conditions above,
            // further requests are refused while that prompt is open.
            activity.hidden = true;
            activity.cameraPermissionLauncher.G("android.permission.CAMERA");
        }
    }

    @Override
    public final void onPermissionRequestCanceled(PermissionRequest request) {
        MainActivity activity = this.activity;
        // The field is cleared only when the canceled request is the pending one, so an older
        // cancellation cannot drop a newer request.
        if (activity.pendingPermissionRequest == request) {
            activity.pendingPermissionRequest = null;
        }
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        MainActivity activity = this.activity;
        if (activity.isCurrentView(view)) {
            // The spinner is told whether the navigation state equals 1. Progress from views that
            // are not current is ignored.
            boolean isNewRequest = activity.navigationState.state == 1;
            activity.overlay.updateSpinner(isNewRequest);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity activity = this.activity;
        // If the user is unauthenticated, the page is inactive or a picker is already open, the
        // callback is answered with null at once. Returning true still marks the request as
        // handled by the app.
        if (!activity.authenticated || !activity.isPageActive(view) || activity.fileChooserCallback != null) {
            filePathCallback.onReceiveValue(null);
            return true;
        }
        activity.fileChooserCallback = filePathCallback;
        activity.fileChooserToken = activity.navigationState.token;
        // Whether the page asked for several files is stored on the activity next to the callback
        // and the navigation token.
        boolean isMultiple = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
        activity.fileChooserMultiple = isMultiple;
        try {
            activity.fileChooserLauncher.G(fileChooserParams.createIntent());
            return true;
        } catch (Exception exception) {
            filePathCallback.onReceiveValue(null);
            activity.fileChooserCallback = null;
            return true;
        }
    }
}
