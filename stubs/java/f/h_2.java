// Stand-in for androidx.appcompat.app.AlertDialog: a framework AlertDialog with its controller in g.
package f;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.r_2;

public final class h_2 extends r_2 {
    public final f_2 g = new f_2();

    public h_2(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (g.g != null) {
            if (g.h) {
                setView(g.g, 0, 0, 0, 0);
            } else {
                setView(g.g);
            }
        }
        super.onCreate(savedInstanceState);
        g.i = getButton(BUTTON_POSITIVE);
    }
}
