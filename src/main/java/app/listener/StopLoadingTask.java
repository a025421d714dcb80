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
		MainActivity a = activity;
		// Only acts if no newer navigation replaced this task's token and the state is still 1.
		if (a.navigationState.matchesToken(token) && a.navigationState.state == 1) {
			a.resetToState(7, token);
			if (a.webView != null) a.webView.stopLoading();
		}
	}
}
