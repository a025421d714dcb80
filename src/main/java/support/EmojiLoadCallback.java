package support;

import androidx.biometric.v_2;

import com.syvirel.technician.R;
import k2.h_2;
import k2.m_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

/**
 * The biometric prompt's authentication callback base, with the app's helpers R8 merged into it.
 */
public abstract class EmojiLoadCallback {

    /**
     * BiometricPrompt.AuthenticationCallback: the prompt ended with an error (13: its negative
     * button), succeeded with the prompt's crypto object, or saw a biometric it did not know.
     */
    public void onAuthenticationError(int errorCode) {
    }

    public void onAuthenticationSucceeded(v_2 result) {
    }

    public void onAuthenticationFailed() {
    }

    /**
     * emoji2's MetadataRepoLoaderCallback: the emoji font loaded, or failed to.
     */
    public void onLoaded(EmojiMetadataRepo repo) {
    }

    public void onFailed(Throwable error) {
    }

    /**
     * Copies the update download: exactly expectedBytes, reporting the percent done each time it
     * changes, and stopping with InterruptedException once isStale says the download was
     * cancelled or superseded. startNanos (when the request began) is not needed for the copy.
     */
    public static void copyWithProgress(InputStream input, OutputStream output, long expectedBytes,
            long startNanos, BooleanSupplier isStale, IntConsumer progress)
            throws IOException, InterruptedException {
        byte[] buffer = new byte[32768];
        long total = 0;
        int reported = -1;
        int count;
        while ((count = input.read(buffer)) != -1) {
            total += count;
            // Checked before writing, so the output never holds more than expectedBytes.
            if (total > expectedBytes) {
                throw new IOException("longer than expected");
            }
            output.write(buffer, 0, count);
            // Checked before each report, so a stale download reports nothing more.
            if (isStale.getAsBoolean()) {
                throw new InterruptedException();
            }
            // Never divides by zero: with expectedBytes 0, the first byte read throws above. For
            // example, 1,500,000 of 6,000,000 bytes gives 25.
            int percent = (int) (total * 100 / expectedBytes);
            // Reported only on change, so many reads within the same percent send a single report.
            if (percent != reported) {
                reported = percent;
                progress.accept(percent);
            }
        }
        // An early end of stream is an error, not a short file.
        if (total != expectedBytes) {
            throw new IOException("shorter than expected");
        }
    }

    /**
     * The message for a reply that is not 200. Never 0, which would mean success.
     */
    public static int httpErrorMessage(int status) {
        switch (status) {
            case 401:
            case 419:
                // no session, or its CSRF token expired
                return R.string.password_session_expired;
            case 422:
                return R.string.password_incorrect;
            case 429:
                return R.string.password_rate_limited;
            // Anything else, 5xx included, reads as a connection failure.
            default:
                return R.string.password_connection_failed;
        }
    }

    /**
     * The WebView's Cookie header with the name=value of each Set-Cookie laid over it.
     */
    public static String cookieHeader(String cookie, List<String> setCookies) {
        LinkedHashMap<String, String> cookies = new LinkedHashMap<>();
        if (cookie != null) {
            // Split on ';' only; addCookie trims each pair.
            for (String part : cookie.split(";")) {
                addCookie(cookies, part);
            }
        }
        for (String setCookie : setCookies) {
            // Only the name=value before the first ';' is taken; attributes such as Path are
            // dropped.
            addCookie(cookies, setCookie.split(";", 2)[0]);
        }
        StringBuilder header = new StringBuilder();
        // First-seen order is kept, and a replaced name keeps its old place. For example, "a=1;
        // b=2" with Set-Cookie "a=3; Path=/" gives "a=3; b=2".
        for (String pair : cookies.values()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(pair);
        }
        return header.toString();
    }

    /**
     * Keeps "name=value" under its name, so a later pair of the same name replaces it.
     */
    private static void addCookie(Map<String, String> cookies, String pair) {
        pair = pair.trim();
        if (!pair.isEmpty()) {
            // A pair without '=' is kept under its whole text.
            cookies.put(pair.split("=", 2)[0].trim(), pair);
        }
    }

    /**
     * Play services' Tasks.forResult, R8 merged in: a task already complete with the result.
     */
    public static m_2 complete(Object result) {
        h_2 source = new h_2();
        source.setResult(result);
        return source.a;
    }
}
