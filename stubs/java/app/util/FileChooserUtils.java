// Stands in for datatransport's Logging (relocated by R8).
package app.util;

import android.util.Log;

public final class FileChooserUtils {
    public static void warn(String tag, String format, Object arg) {
        Log.w("TRuntime." + tag, String.format(format, arg));
    }
}
