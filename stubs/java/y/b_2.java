// Stand-in for core-splashscreen's SplashScreen.Impl31 (API 31+, where the system draws the splash).
package y;

import android.app.Activity;

public final class b_2 extends a1.h_2 {
    public b_2(Activity activity) {
        super(25, activity);
    }
}
