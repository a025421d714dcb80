// Stand-in for androidx.core.app.NotificationManagerCompat: the framework NotificationManager it wraps.
package p;

import android.app.NotificationManager;
import android.content.Context;

public final class w_2 {
    public final NotificationManager a;

    public w_2(Context context) {
        a = context.getSystemService(NotificationManager.class);
    }
}
