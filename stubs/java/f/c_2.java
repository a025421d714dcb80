// Stand-in for androidx.appcompat.app.AlertController.AlertParams: what the dialog builder collects.
package f;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class c_2 {
    public final Context a;
    public CharSequence title;
    // message
    public CharSequence f;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    // neutral button text and listener
    public CharSequence k;
    public DialogInterface.OnClickListener l;
    // cancelable
    public boolean m = true;
    public DialogInterface.OnCancelListener n;
    // custom view
    public View r;

    public c_2(Context context) {
        a = context;
    }
}
