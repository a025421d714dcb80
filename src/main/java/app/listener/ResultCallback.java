/*
 * Serves several callbacks, chosen by kind. As a WebMessageListener it passes JSON objects from
 * the page to the activity. Through b it delivers a file chooser result for kind 1, refreshes push
 * permission and the notification offer for kind 2, and resolves a Boolean permission result for
 * any other kind.
 */
package app.listener;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import com.syvirel.technician.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultCallback implements c.b_2, WebViewCompat.WebMessageListener {

	public final int kind;
	public final MainActivity activity;

	public ResultCallback(MainActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	// Kind 0: a message the page posted through the SyviRelAndroid object. Only a JSON object
	// reaches the activity; anything else is dropped.
	@Override
	public void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin, boolean isMainFrame) {
		String data = message.getData();
		if (data == null) {
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(data);
		} catch (JSONException invalid) {
			return;
		}
		activity.handleBridgeMessage(view, sourceOrigin.toString(), isMainFrame, json);
	}

	@Override
	public void b(Object value) {
		switch (this.kind) {
		case 1: {
			c.a_2 result = (c.a_2) value;
			// parseResult turns the result code and intent into URIs, or null when the chooser was
			// cancelled.
			Uri[] uris = WebChromeClient.FileChooserParams.parseResult(result.b, result.c);
			ValueCallback<Uri[]> callback = activity.fileChooserCallback;
			// The callback field is cleared before use so it fires at most once. If navigation has
			// moved on since the chooser opened, null is delivered instead of the picked URIs.
			activity.fileChooserCallback = null;
			if (callback != null) {
				callback.onReceiveValue(activity.isNavigationCurrent(activity.fileChooserToken)
						? o4.b_2.acceptPickedUris(activity, uris, activity.fileChooserMultiple) : null);
			}
			return;
		}
		case 2:
			activity.notificationPending = false;
			activity.updatePushPermission();
			activity.checkNotificationOffer();
			return;
		default:
			activity.hidden = false;
			activity.resolvePermission((Boolean) value);
			activity.checkNotificationOffer();
		}
	}
}
