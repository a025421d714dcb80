/*
 * Completes logout by flushing cookies and deleting all web storage. It then tries to remove the
 * biometric lock and restore the WebView.
 */
package app.listener;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import com.syvirel.technician.MainActivity;
import com.syvirel.technician.R;

/**
 * Finishes logout once all cookies are removed. The returned value is ignored.
 */
public final class LogoutCallback implements ValueCallback {
    public final MainActivity activity;

    public LogoutCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        MainActivity mainActivity = this.activity;
        CookieManager.getInstance().flush();
        WebStorage.getInstance().deleteAllData();
        // removeLock throws IOException when the preferences cannot be cleared. The catch then
        // forces the locked state with the WebView paused instead of restoring the page.
        try {
            mainActivity.biometricStore.removeLock();
            mainActivity.locked = false;
            mainActivity.relockPending = false;
            mainActivity.restoreWebView();
        } catch (Exception e) {
            mainActivity.locked = true;
            mainActivity.pauseWebView();
            mainActivity.showToast(R.string.biometric_failed);
        }
    }
}
