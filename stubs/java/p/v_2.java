// Stand-in for NotificationManagerCompat's API 24 helper.
package p;

import android.app.NotificationManager;

public final class v_2 {
    // areNotificationsEnabled
    public static boolean a(NotificationManager manager) {
        return manager.areNotificationsEnabled();
    }
}
