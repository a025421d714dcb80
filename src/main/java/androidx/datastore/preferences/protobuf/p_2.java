package androidx.datastore.preferences.protobuf;

// R8's record base for HistoryEntry, CookieBundle, KeyValue and ServerReply, with the app's
// outlined helpers.
public abstract class p_2 {

    // Outlined concatenation, for example "https://" + host + "/login".
    public static String b(String first, String second, String third) {
        return first + second + third;
    }

    // Headers sent with the bundled skeleton files: nothing of them is kept in a cache.
    public static java.util.Map<String, String> d() {
        return java.util.Collections.singletonMap("Cache-Control", "no-store");
    }

    // The workspace reply's maintenance header, in the header-map form the reply test reads.
    public static java.util.Map<String, String> e(String maintenance) {
        return java.util.Collections.singletonMap("X-SyviRel-Maintenance", maintenance);
    }

    // Schemes of outside links that may be handed to another app.
    public static java.util.Set<String> g() {
        return java.util.Set.of("https", "mailto", "tel");
    }

    // JSON over HTTPS: GET, or POST when a body is given. Cookie and X-CSRF-TOKEN go only when
    // non-empty; redirects are not followed. The reply's JSON is read on error statuses too.
    public static app.listener.ServerReply i(String url, String cookie, String csrfToken, org.json.JSONObject json) throws java.io.IOException, org.json.JSONException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try {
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
                byte[] body = json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(body.length);
                try (java.io.OutputStream output = connection.getOutputStream()) {
                    output.write(body);
                }
            }
            int code = connection.getResponseCode();
            java.util.ArrayList<String> cookies = new java.util.ArrayList<>();
            for (java.util.Map.Entry<String, java.util.List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    cookies.addAll(header.getValue());
                }
            }
            java.io.InputStream input = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = "";
            if (input != null) {
                try (java.io.InputStream stream = input) {
                    text = new String(stream.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim();
                }
            }
            // An empty body reads as an empty object.
            return new app.listener.ServerReply(code, text.isEmpty() ? new org.json.JSONObject() : new org.json.JSONObject(text), cookies);
        } finally {
            connection.disconnect();
        }
    }
}
