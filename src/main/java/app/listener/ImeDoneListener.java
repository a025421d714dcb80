package app.listener;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.syvirel.technician.MainActivity;

public final class ImeDoneListener implements TextView.OnEditorActionListener {
	public final f.h_2 host;

	public ImeDoneListener(f.h_2 host) {
		this.host = host;
	}

	@Override
	public final boolean onEditorAction(TextView view, int action, KeyEvent event) {
		int n = MainActivity.INITIAL_STATE;
		if (action != EditorInfo.IME_ACTION_DONE) {
			return false;
		}

		host.g.i.performClick();
		return true;
	}

}
