package o4;

import android.content.Context;
import android.net.Uri;

/**
 * WebView feature check (the library part) merged by R8 with the app's check of picked files.
 */
public final class b_2 {
    /**
     * Whether the WebView offers a feature. The WebView boundary here serves the web message
     * listener, so WEB_MESSAGE_LISTENER is the feature it supports.
     */
    public static boolean v(String feature) {
        return "WEB_MESSAGE_LISTENER".equals(feature);
    }

    /**
     * Accepts the Uris a picker returned: at least one, none null, and only one unless multiple
     * files were allowed. Anything else gives null, so nothing is delivered.
     */
    public static Uri[] I(Context context, Uri[] uris, boolean multiple) {
        if (uris == null || uris.length == 0 || (!multiple && uris.length > 1)) return null;
        for (Uri uri : uris) {
            if (uri == null) return null;
        }
        return uris;
    }
}
