/*
 * Answers a pending JavaScript dialog when any of its buttons is clicked: an action of 0 confirms
 * the JsResult and any other action cancels it, whatever button index the dialog reports.
 */
package app.listener;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final JsResult result;

    public JsDialogClickListener(JsResult jsResult, int i) {
        this.action = i;
        this.result = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        JsResult result = this.result;
        switch (action) {
            case 0: {
                result.confirm();
                break;
            }
            default: {
                result.cancel();
                break;
            }
        }
    }
}
