// Stands in for Firebase Messaging's FcmBroadcastProcessor: hands a messaging intent to the app's messaging service.
package app.messaging;

import android.content.Context;
import android.content.Intent;

public final class Broadcaster {
    private final Context context;

    public Broadcaster(Context context) {
        this.context = context;
    }

    // Started only when the app declares a service for it; this app declares none.
    public final void send(Intent intent) {
        intent.setPackage(context.getPackageName());
        if (context.getPackageManager().resolveService(intent, 0) != null) {
            context.startService(intent);
        }
    }
}
