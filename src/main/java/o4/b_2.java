package o4;

import android.content.Context;
import android.net.Uri;

import a1.k_2;

/**
 * WebView feature check (the library part) merged by R8 with the app's check of picked files.
 */
public final class b_2 {
    /**
     * Whether the WebView provider offers a feature.
     */
    public static boolean v(String feature) {
        return new k_2(feature).b();
    }

    /**
     * Accepts the Uris a picker returned: at least one, none null, and only one unless multiple
     * files were allowed. Anything else gives null, so nothing is delivered.
     */
    public static Uri[] acceptPickedUris(Context context, Uri[] uris, boolean multiple) {
        // A single-file pick that returned two Uris is refused whole, not cut to the first one.
        if (uris == null || uris.length == 0 || (!multiple && uris.length > 1)) return null;
        for (Uri uri : uris) {
            // One null Uri refuses the whole pick.
            if (uri == null) return null;
        }
        return uris;
    }
}
