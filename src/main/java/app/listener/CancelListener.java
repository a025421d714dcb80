/*
 * Reacts to a dialog cancel according to kind. Kind 0 sends the stored Message and kind 1 cancels
 * the stored JsResult. Any other kind stops the update fetch and resets the UpdatePrompter's
 * download state.
 */
package app.listener;

import android.content.DialogInterface;
import android.os.Message;
import android.webkit.JsResult;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    /**
     * Its runtime type must match kind, or the cast in onCancel throws ClassCastException.
     */
    public final Object payload;

    public CancelListener(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Object target = this.payload;
        switch (this.kind) {
            case 0:
                ((Message) target).sendToTarget();
                return;
            case 1:
                ((JsResult) target).cancel();
                return;
            default:
                UpdatePrompter updateDialog = (UpdatePrompter) target;
                updateDialog.updateFetcher.cancel();
                updateDialog.downloading = false;
                updateDialog.statusMessage = null;
                updateDialog.progress = 0;
                // Only an update that is not required records its version as dismissed. A required
                // one leaves dismissedVersion unchanged.
                if (!updateDialog.isUpdateRequired()) {
                    updateDialog.session.dismissedVersion = updateDialog.policy.versionCode;
                    return;
                }
                return;
        }
    }
}
