// Stand-in for androidx.activity.ComponentDialog: a dialog whose back press goes through its own dispatcher.
package androidx.activity;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Extends AlertDialog here; ComponentDialog extends Dialog.
 */
public class r_2 extends AlertDialog {
    public final OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher(new k_2(1, this));

    public r_2(Context context) {
        super(context);
    }

    @Override
    public void onBackPressed() {
        dispatcher.c();
    }

    // The dispatcher's fallback: the dialog's own back handling.
    public static void b(r_2 dialog) {
        dialog.dialogBackPressed();
    }

    private void dialogBackPressed() {
        super.onBackPressed();
    }
}
