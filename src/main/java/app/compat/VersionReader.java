package app.compat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the release policy text that ReleaseInfo.parse reads.
 */
public final class VersionReader {
    // The release policy of the "website" channel, on downloads.example where ReleaseInfo
    // expects the download.
    public static final String POLICY_URL = "https://downloads.example/android/release/website";

    /**
     * Runs on a worker thread; anything but a 200 reply throws.
     */
    public static String read() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(POLICY_URL).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            // Any status other than 200, 204 included, throws before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                // All bytes are gathered first and decoded once, so a UTF-8 character split across
                // two reads stays whole.
                while ((count = input.read(buffer)) != -1) {
                    text.write(buffer, 0, count);
                }
                return new String(text.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, including the throw for a non-200 status.
            connection.disconnect();
        }
    }
}
