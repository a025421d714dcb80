// Stand-in for androidx.core.content.ContextCompat's permission check.
package q;

import android.content.Context;

public final class e_2 {
    // checkSelfPermission
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
