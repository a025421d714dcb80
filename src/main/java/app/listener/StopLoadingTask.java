package app.listener;

import com.syvirel.technician.MainActivity;

public final class StopLoadingTask implements Runnable {

	public final MainActivity activity;
	public final long taskId;

	public StopLoadingTask(MainActivity activity, long taskId) {
		this.activity = activity;
		this.taskId = taskId;
	}

	@Override
	public final void run() {
		MainActivity a = activity;
		// Only acts if no newer navigation replaced this task's token and the state is still 1.
		if (a.navigationState.matchesToken(taskId) && a.navigationState.state == 1) {
			a.resetToState(7, taskId);
			if (a.webView != null) a.webView.stopLoading();
		}
	}
}
