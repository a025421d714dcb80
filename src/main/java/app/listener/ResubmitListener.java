/*
 * Dialog click handler that sends its stored Message for every value of which and for any button.
 * The click itself never changes the outcome.
 */
package app.listener;

import android.content.DialogInterface;
import android.os.Message;

public final class ResubmitListener implements DialogInterface.OnClickListener {
    public final int which;
    public final Message message;

    public ResubmitListener(Message message, int which) {
        this.which = which;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int button) {
        switch (this.which) {
            case 0:
                message.sendToTarget();
                return;
            default:
                message.sendToTarget();
                return;
        }
    }
}
