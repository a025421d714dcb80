/*
 * Handles a dialog button by an action code set at construction. Code 0 signs the user out: it
 * clears the push binding, session flags, history and navigation state, and the stored workspace
 * host, tears down the web view, then removes all cookies with a LogoutCallback. Code 1 shows a
 * reset dialog whose sign-in-again button is a new code-0 listener on the same activity. Any other
 * code runs the target as a PageRefreshTask. Each branch casts target, so its type must match the
 * code.
 */
package app.listener;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.syvirel.technician.MainActivity;
import com.syvirel.technician.R;

public final class ActionClickListener implements DialogInterface.OnClickListener {
	public final int action;
	public final Object target;

	public ActionClickListener(int action, Object target) {
		this.action = action;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (action) {
		case 0: {
			MainActivity activity = (MainActivity) target;
			activity.clearPushBinding();
			activity.authenticated = false;
			activity.historyStack.reset();
			activity.pageSwitcher.release();
			activity.navigationContext = "";
			activity.backAnimation.cancel();
			((SharedPreferences) activity.preferences.hostStore).edit().remove("workspace_host").apply();
			// The web view may already be null. Otherwise it is detached from the layout before
			// destroy, and the field is cleared so later checks find no page.
			if (activity.webView != null) {
				activity.webView.stopLoading();
				activity.rootLayout.removeView(activity.webView);
				activity.webView.clearCache(true);
				activity.webView.destroy();
				activity.webView = null;
			}
			CookieManager.getInstance().removeAllCookies(new LogoutCallback(activity));
			return;
		}
		case 1: {
			MainActivity activity = (MainActivity) target;
			f.g builder = new f.g(activity);
			builder.e(R.string.reset_title);
			f.c_2 params = builder.b;
			params.f = params.a.getText(R.string.reset_body);
			builder.c(null);
			builder.d(R.string.sign_in_again, new ActionClickListener(0, activity));
			builder.a().show();
			return;
		}
		default: {
			((PageRefreshTask) target).run();
		}
		}
	}
}
