package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.Map;

/**
 * Bounded stream reads and the tests for the portal's maintenance replies.
 */
public final class StreamUtils {
    private static final String MAINTENANCE_HEADER = "X-SyviRel-Maintenance";

    /**
     * Reads the whole stream. More than limit bytes is an error, so a file or reply is never cut
     * short silently.
     */
    public static byte[] readBounded(InputStream input, int limit) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            // Checked before writing, so at most limit bytes are held. With limit 10000, reading
            // 8192 then 2000 throws.
            if (output.size() + read > limit) {
                throw new IOException("More than " + limit + " bytes");
            }
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    /**
     * The portal's maintenance page for a page load: shown as it is rather than replaced by the
     * error shell.
     */
    public static boolean isMaintenancePage(int status, String mimeType, Map<String, String> headers) {
        return isMaintenance(status, mimeType, headers);
    }

    /**
     * The workspace lookup answered by the portal's maintenance page: the workspace exists but is
     * down for now.
     */
    public static boolean isWorkspaceInMaintenance(int status, String contentType, Map<String, String> headers) {
        return isMaintenance(status, contentType, headers);
    }

    // The portal's maintenance reply: 503, an HTML page and a non-empty maintenance header.
    private static boolean isMaintenance(int status, String contentType, Map<String, String> headers) {
        // Any null input is simply not maintenance.
        if (status != HttpURLConnection.HTTP_UNAVAILABLE || contentType == null || headers == null) {
            return false;
        }
        // Parameters such as "; charset=utf-8" are dropped before the type is compared.
        String type = contentType.split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
        if (!type.equals("text/html")) {
            return false;
        }
        // Header names are compared without case.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (MAINTENANCE_HEADER.equalsIgnoreCase(header.getKey())) {
                // The first matching name decides; a null or blank value means not in maintenance.
                return header.getValue() != null && !header.getValue().trim().isEmpty();
            }
        }
        return false;
    }
}
