// Stands in for Firebase Messaging's FirebaseMessaging.AutoInit (the auto-init setting).
package b0;

import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

public final class o_2 {
    // The subscriber, the data-collection-default handler, the setting and the outer FirebaseMessaging.
    public final x2.b_2 b;
    public Object c;
    public Boolean d;
    public final Object e;
    private boolean initialized;

    public o_2(FirebaseMessaging messaging, x2.b_2 subscriber) {
        this.e = messaging;
        this.b = subscriber;
    }

    // initialize: reads the stored setting; with none, follows data-collection default changes.
    public final synchronized void d() {
        if (initialized) {
            return;
        }
        SharedPreferences prefs = ((FirebaseMessaging) e).a.a.getSharedPreferences("com.google.firebase.messaging", 0);
        // Unlike the library, this never falls back to the manifest's auto-init meta-data.
        d = prefs.contains("auto_init") ? Boolean.valueOf(prefs.getBoolean("auto_init", true)) : null;
        if (d == null) {
            i_2 handler = new i_2(9);
            b.a(handler);
            c = handler;
        }
        initialized = true;
    }
}
