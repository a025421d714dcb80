package androidx.biometric;

import android.webkit.WebView;

import app.listener.WebViewPool;
import com.syvirel.technician.MainActivity;

/**
 * The app's print-job holder (R8 merged it under this name): c is the activity, d_2 the WebView of
 * the running printHtml job, or null while no job runs.
 */
public final class d0_2 {
    public final Object c;
    public Object d_2;

    public d0_2(MainActivity activity) {
        this.c = activity;
    }

    /**
     * Ends the print job: the print view is cleared first, so a new job may start, then taken off
     * the screen and destroyed.
     */
    public final void g() {
        WebView view = (WebView) d_2;
        d_2 = null;
        if (view != null) {
            WebViewPool.destroyWebView(view);
        }
    }
}
