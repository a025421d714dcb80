// Stands in for Firebase Messaging's FirebaseMessaging. No push server can be reached: the token is one this
// stand-in makes the first time and keeps in the token store.
package com.google.firebase.messaging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import app.listener.StoreTask;
import app.messaging.TokenRecord;
import app.store.TokenStore;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FirebaseMessaging {
    private static final Map<l2.g, FirebaseMessaging> instances = new HashMap<>();
    private static final Map<Context, TokenStore> stores = new WeakHashMap<>();

    // The app, its context, auto-init, the init executor and the app metadata.
    public final l2.g a;
    public final Context b;
    public final b0.o_2 e;
    public final Executor f;
    public final Metadata h;

    private FirebaseMessaging(l2.g app) {
        this.a = app;
        this.b = app.a;
        this.e = new b0.o_2(this, new o2.j_2());
        this.f = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Firebase-Messaging-Init");
            thread.setDaemon(true);
            return thread;
        });
        this.h = new Metadata(app.a);
    }

    public static synchronized FirebaseMessaging getInstance(l2.g app) {
        FirebaseMessaging messaging = instances.get(app);
        if (messaging == null) {
            messaging = new FirebaseMessaging(app);
            instances.put(app, messaging);
        }
        return messaging;
    }

    // getStore: the token store of a context.
    public static synchronized TokenStore c(Context context) {
        TokenStore store = stores.get(context);
        if (store == null) {
            store = new TokenStore(context);
            stores.put(context, store);
        }
        return store;
    }

    // startSyncIfNecessary: fetches a token in the background while none is kept.
    public final void g() {
        // Only a missing token starts a fetch here; the library also fetches again when the kept
        // token is past its refresh period or was saved under another app version.
        if (storedToken() == null) {
            f.execute(() -> {
                try {
                    blockingGetToken();
                } catch (IOException e) {
                    // The next getToken tries again.
                }
            });
        }
    }

    // The kept token, or a new one made and saved through the library's save step (StoreTask.onToken).
    // A first token needs a network connection, as the real registration does.
    public final synchronized String blockingGetToken() throws IOException {
        // A kept token is returned however old it is, unlike the library, which gets a new one
        // once the token is due for refresh.
        TokenRecord kept = storedToken();
        if (kept != null) {
            return kept.token;
        }
        ConnectivityManager connectivity = b.getSystemService(ConnectivityManager.class);
        if (connectivity == null || connectivity.getActiveNetwork() == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        SecureRandom random = new SecureRandom();
        byte[] installation = new byte[16];
        byte[] registration = new byte[105];
        random.nextBytes(installation);
        random.nextBytes(registration);
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        String token = Base64.encodeToString(installation, flags).substring(0, 22) + ":" + Base64.encodeToString(registration, flags);
        new StoreTask(this, senderId(), null, 1).onToken(token);
        return token;
    }

    private TokenRecord storedToken() {
        TokenStore store = c(b);
        synchronized (store) {
            return TokenRecord.parse(store.prefs.getString(storeKey(), null));
        }
    }

    // The store key StoreTask.onToken writes: scope, "|T|", sender, "|*".
    private String storeKey() {
        a.a();
        String scope = "[DEFAULT]".equals(a.name) ? "" : a.displayName();
        return scope + "|T|" + senderId() + "|*";
    }

    // There are no Firebase options here to name a sender, so the token is kept for the app's own package.
    private String senderId() {
        return b.getPackageName();
    }
}
