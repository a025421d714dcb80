package androidx.datastore.preferences.protobuf;

import app.listener.ServerReply;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * R8's record base for HistoryEntry, CookieBundle, KeyValue and ServerReply, with the app's
 * outlined helpers.
 */
public abstract class p_2 {

    /**
     * Outlined concatenation, for example "https://" + host + "/login".
     */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Headers sent with the bundled skeleton files: nothing of them is kept in a cache.
     */
    public static Map<String, String> noStoreHeaders() {
        return Collections.singletonMap("Cache-Control", "no-store");
    }

    /**
     * The workspace reply's maintenance header, in the header-map form the reply test reads.
     */
    public static Map<String, String> maintenanceHeader(String maintenance) {
        return Collections.singletonMap("X-SyviRel-Maintenance", maintenance);
    }

    /**
     * Schemes of outside links that may be handed to another app.
     */
    public static Set<String> outsideLinkSchemes() {
        return Set.of("https", "mailto", "tel");
    }

    /**
     * JSON over HTTPS: GET, or POST when a body is given. Cookie and X-CSRF-TOKEN go only when
     * non-empty; redirects are not followed. The reply's JSON is read on error statuses too.
     */
    public static ServerReply fetchJson(String url, String cookie, String csrfToken, JSONObject json) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A 3xx reply comes back as its own status, so Cookie and X-CSRF-TOKEN are sent only
            // to this URL.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            if (cookie != null && !cookie.isEmpty()) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (csrfToken != null && !csrfToken.isEmpty()) {
                connection.setRequestProperty("X-CSRF-TOKEN", csrfToken);
            }
            if (json != null) {
                // Encoded before the request is set up, so the fixed length below counts bytes,
                // not chars; "é" is 2 bytes.
                byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body's length is fixed ahead of time, so the stream writes exactly these
                // bytes.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(body);
                }
            }
            int code = connection.getResponseCode();
            ArrayList<String> cookies = new ArrayList<>();
            // The status line's entry has a null key, which equalsIgnoreCase rejects. Set-Cookie
            // may come in any case and with several values; all of them are kept in order.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    cookies.addAll(header.getValue());
                }
            }
            // At 400 and above the body is on the error stream, which may be null; a null stream
            // leaves the body empty.
            InputStream input = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = "";
            if (input != null) {
                try (InputStream stream = input) {
                    // The trimmed text must be a JSON object, or the JSONObject constructor below
                    // throws JSONException to the caller.
                    text = new String(stream.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
            }
            // An empty body reads as an empty object.
            return new ServerReply(code, text.isEmpty() ? new JSONObject() : new JSONObject(text), cookies);
        } finally {
            // Runs on every path, including a thrown parse error.
            connection.disconnect();
        }
    }
}
