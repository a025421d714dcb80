// Stand-in for androidx.appcompat.app.AlertDialog.Builder: builds a framework AlertDialog.
package f;

import android.content.Context;
import android.content.DialogInterface;

import com.syvirel.technician.R;

public final class g {
    public final c_2 b;

    public g(Context context) {
        b = new c_2(context);
    }

    // setTitle
    public void e(int titleId) {
        b.title = b.a.getText(titleId);
    }

    // setPositiveButton
    public void d(int textId, DialogInterface.OnClickListener listener) {
        b.positiveText = b.a.getText(textId);
        b.positiveListener = listener;
    }

    // setNegativeButton, always labelled Cancel
    public void c(DialogInterface.OnClickListener listener) {
        b.negativeText = b.a.getText(R.string.cancel);
        b.negativeListener = listener;
    }

    // create
    public h_2 a() {
        h_2 dialog = new h_2(b.a);
        if (b.title != null) {
            dialog.setTitle(b.title);
        }
        if (b.f != null) {
            dialog.setMessage(b.f);
        }
        if (b.positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, b.positiveText, b.positiveListener);
        }
        if (b.negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, b.negativeText, b.negativeListener);
        }
        if (b.k != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, b.k, b.l);
        }
        // The params hold no spacing to copy into g.h, so the custom view always goes in with the
        // default spacing.
        dialog.g.g = b.r;
        dialog.setCancelable(b.m);
        if (b.m) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(b.n);
        return dialog;
    }
}
