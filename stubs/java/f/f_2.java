// Stand-in for androidx.appcompat.app.AlertController: the dialog's custom view and, once shown, its positive button.
package f;

import android.view.View;
import android.widget.Button;

public final class f_2 {
    // custom view, and whether it goes in without the default spacing
    public View g;
    public boolean h;
    // positive button, set when the dialog is shown
    public Button i;
}
