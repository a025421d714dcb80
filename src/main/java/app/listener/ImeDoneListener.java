/*
 * Turns the keyboard's Done action into a click on the view at dialog.g.i and consumes the event.
 * Any other action returns false, so default handling goes on.
 */
package app.listener;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class ImeDoneListener implements TextView.OnEditorActionListener {
	public final f.h_2 dialog;

	public ImeDoneListener(f.h_2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onEditorAction(TextView view, int action, KeyEvent event) {
		if (action != EditorInfo.IME_ACTION_DONE) {
			return false;
		}

		dialog.g.i.performClick();
		return true;
	}

}
