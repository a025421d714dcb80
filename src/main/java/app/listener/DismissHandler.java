package app.listener;

import android.content.DialogInterface;

import com.syvirel.technician.MainActivity;

/**
 * Clears the dialog reference held by its target once the dialog is dismissed, so a later dialog
 * can be shown. Tags 0 to 3 expect a MainActivity target; any other tag expects an UpdatePrompter.
 */
public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final Object target;

    public final int tag;

    public DismissHandler(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (tag) {
            case 0:
                ((MainActivity) target).activeDialog = null;
                break;
            case 1:
                ((MainActivity) target).activeDialog = null;
                break;
            case 2:
                ((MainActivity) target).activeDialog = null;
                break;
            case 3:
                ((MainActivity) target).activeDialog = null;
                break;
            default:
                // Any tag above 3 lands here, so a wrong tag with a MainActivity target throws a
                // ClassCastException.
                UpdatePrompter prompter = (UpdatePrompter) target;
                prompter.dialog = null;
                prompter.dialogView = null;
                break;
        }
    }
}
