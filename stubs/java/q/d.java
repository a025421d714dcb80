// Stand-in for androidx.core.content.ContextCompat's main executor.
package q;

import android.content.Context;

import java.util.concurrent.Executor;

public final class d {
    // getMainExecutor
    public static Executor a(Context context) {
        return context.getMainExecutor();
    }
}
