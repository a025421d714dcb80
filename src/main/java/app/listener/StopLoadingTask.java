/*
 * A deferred task. If navigation still holds the same token and is in state 1, it resets the
 * activity to state 7 and stops the web view's load. A stale token or another state makes it do
 * nothing.
 */
package app.listener;

import com.syvirel.technician.MainActivity;

public final class StopLoadingTask implements Runnable {

	public final MainActivity activity;
	public final long token;

	public StopLoadingTask(MainActivity activity, long token) {
		this.activity = activity;
		this.token = token;
	}

	@Override
	public final void run() {
		if (activity.navigationState.matchesToken(token) && activity.navigationState.state == 1) {
			activity.resetToState(7, token);
			if (activity.webView != null) activity.webView.stopLoading();
		}
	}
}
