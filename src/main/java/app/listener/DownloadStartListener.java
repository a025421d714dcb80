/*
 * Checks a download started by a web page. If it passes, the URL becomes the pending download on
 * the activity's DownloadSession, and the guessed file name goes to the session's launcher. The
 * request is dropped silently if the user is signed out or the owning page is not active. Every
 * later rejection, or a launcher error, shows a download-failed toast.
 */
package app.listener;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.syvirel.technician.MainActivity;
import com.syvirel.technician.R;

public final class DownloadStartListener implements DownloadListener {
	public final MainActivity activity;
	public final WebView owner;

	public DownloadStartListener(MainActivity activity, WebView owner) {
		this.activity = activity;
		this.owner = owner;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long length) {
		MainActivity context = activity;
		if (!context.authenticated || !context.isPageActive(owner)) return;
		DownloadSession downloads = context.downloadHandler;
		MainActivity activity = downloads.activity;
		// Only one download runs at a time: a pending URL or buffer rejects a new one. The URL
		// must be on the same host as the current page.
		if (!activity.authenticated || activity.webView == null || !activity.isPageActive(activity.webView)
			|| !activity.urlPolicy.isAllowedHost(url) || !WorkspaceHosts.sameHost(activity.webView.getUrl(), url)
			|| downloads.pendingUrl != null || downloads.buffer != null) {
			downloads.activity.showToast(R.string.download_failed);
			return;
		}
		downloads.pendingUrl = url;
		downloads.navigationToken = downloads.activity.navigationState.token;
		try {
			downloads.launcher.G(URLUtil.guessFileName(url, contentDisposition, mimeType));
		} catch (Exception e) {
			// Clearing pendingUrl after a launch error lets a later download start.
			downloads.pendingUrl = null;
			downloads.activity.showToast(R.string.download_failed);
		}
	}
}
