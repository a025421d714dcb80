// Stands in for Firebase Messaging's Store: the saved tokens, in the preferences file the library uses.
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

public final class TokenStore {
    public final SharedPreferences prefs;

    public TokenStore(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.appid", 0);
    }
}
