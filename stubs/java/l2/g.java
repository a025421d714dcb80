// Stands in for Firebase's FirebaseApp. There are no google-services options here, so initializing always makes the default app.
package l2;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class g {
    // LOCK and INSTANCES (by name)
    public static final Object j = new Object();
    public static final Map<String, g> k = new HashMap<>();

    // The application context.
    public final Context a;
    public final String name;

    private g(Context context, String name) {
        this.a = context;
        this.name = name;
    }

    // initializeApp: makes and registers the default app.
    public static g e(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        g app = new g(application, "[DEFAULT]");
        synchronized (j) {
            k.put(app.name, app);
        }
        return app;
    }

    // getInstance: the default app.
    public static g b() {
        synchronized (j) {
            g app = k.get("[DEFAULT]");
            if (app == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
            }
            return app;
        }
    }

    // checkNotDeleted: this stand-in has no delete(), so an app stays usable once made.
    public void a() {
    }

    // getPersistenceKey: the name in URL-safe Base64.
    public String displayName() {
        return Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
