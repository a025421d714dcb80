// Stands in for Firebase Messaging's Store.Token: a saved token with the app version and time it was saved at.
package app.messaging;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenRecord {
    public final String token;
    public final String appVersion;
    public final long timestamp;

    private TokenRecord(String token, String appVersion, long timestamp) {
        this.token = token;
        this.appVersion = appVersion;
        this.timestamp = timestamp;
    }

    // The saved form, or null when it cannot be encoded.
    public static String create(String token, String appVersion, long timestamp) {
        try {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("appVersion", appVersion);
            json.put("timestamp", timestamp);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    // A saved form read back, or null when there is none or it cannot be read.
    public static TokenRecord parse(String saved) {
        if (saved == null) {
            return null;
        }
        // Text that is not JSON gives null here; the library reads it as a bare token.
        try {
            JSONObject json = new JSONObject(saved);
            return new TokenRecord(json.getString("token"), json.optString("appVersion", null), json.getLong("timestamp"));
        } catch (JSONException e) {
            return null;
        }
    }
}
