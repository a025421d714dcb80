// Stand-in for androidx.biometric.BiometricManager.DefaultInjector: the context the manager works in.
package a2;

import android.content.Context;

public final class b_2 {
    public final Context a;

    public b_2(Context context) {
        a = context;
    }
}
