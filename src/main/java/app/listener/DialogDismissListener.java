/*
 * Clears the password dialog's state when it closes. The attempt counter is advanced, the typed
 * password is erased, and the activity's reference is dropped only if it still points at this
 * dialog.
 */
package app.listener;

import android.content.DialogInterface;
import android.widget.EditText;

import f.h_2;

import com.syvirel.technician.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final EditText inputField;
    public final h_2 dialog;

    public DialogDismissListener(MainActivity activity, EditText inputField, h_2 dialog) {
        this.activity = activity;
        this.inputField = inputField;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // After this increment the counter no longer equals the value passed to an UnlockTask
        // started before the dismiss.
        activity.passwordAttempt++;
        inputField.setText("");
        // Identity check: a newer dialog already stored in passwordDialog is left in place.
        if (activity.passwordDialog == dialog) {
            activity.passwordDialog = null;
        }
    }
}
