// Stands in for Firebase Messaging's SharedPreferencesQueue: items kept in one preference, joined by a separator.
package support;

import android.content.SharedPreferences;

import java.util.ArrayDeque;

public final class PrefsWriteState {
    public final ArrayDeque<String> items = new ArrayDeque<>();
    public final SharedPreferences prefs;
    public final String key;
    public final String separator;

    public PrefsWriteState(SharedPreferences prefs, String key, String separator) {
        this.prefs = prefs;
        this.key = key;
        this.separator = separator;
    }
}
