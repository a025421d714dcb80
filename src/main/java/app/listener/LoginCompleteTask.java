/*
 * Applies the outcome of a password check after rejecting it if stale. An error is shown on the
 * field. On success it can remove the biometric lock, then installs the returned cookies, clears
 * the activity's lock flags and resumes the page through two scripts.
 */
package app.listener;

import android.webkit.CookieManager;
import android.widget.EditText;

import com.syvirel.technician.MainActivity;
import com.syvirel.technician.R;

import f.h_2;

import java.util.List;

/**
 * Applies a finished password unlock on the UI thread. The result is used only if the same
 * request, dialog and session are still current.
 */
public final class LoginCompleteTask implements Runnable {
    public final MainActivity activity;
    public final long attempt;
    public final h_2 dialog;
    public final long navigationToken;
    /**
     * True when this unlock also turns the biometric lock off, which needs an authenticated
     * activity.
     */
    public final boolean disabling;
    public final EditText passwordField;
    public final CookieBundle cookieBundle;
    public final String url;

    public LoginCompleteTask(MainActivity activity, long attempt, h_2 dialog, long navigationToken, boolean disabling, EditText passwordField, CookieBundle cookieBundle, String url) {
        this.activity = activity;
        this.attempt = attempt;
        this.dialog = dialog;
        this.navigationToken = navigationToken;
        this.disabling = disabling;
        this.passwordField = passwordField;
        this.cookieBundle = cookieBundle;
        this.url = url;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        // Each condition rejects a stale result: a newer request, a replaced or closed dialog, an
        // inactive activity, a changed session, or a lock already removed. When disabling,
        // authentication is also required.
        if (this.attempt == mainActivity.passwordAttempt && mainActivity.passwordDialog == this.dialog && this.dialog.isShowing() && mainActivity.resumed && !mainActivity.isDestroyed() && !mainActivity.isFinishing() && mainActivity.navigationState.matchesToken(this.navigationToken) && mainActivity.biometricStore.hasLock() && (!this.disabling || mainActivity.authenticated)) {
            // The field is re-enabled before the error check, so the user can retry after either
            // outcome.
            this.passwordField.setEnabled(true);
            this.dialog.g.i.setEnabled(true);
            int errorRes = this.cookieBundle.messageRes;
            // A nonzero resource is an error. It is shown on the field, the dialog stays open and
            // no cookies are set.
            if (errorRes != 0) {
                this.passwordField.setError(mainActivity.getString(errorRes));
                return;
            }
            try {
                // The lock is removed before the cookies. If removeLock throws, nothing is applied
                // and the dialog stays open with the failure message.
                if (this.disabling) {
                    mainActivity.biometricStore.removeLock();
                }
                for (String cookie : (List<String>) this.cookieBundle.cookies) {
                    CookieManager.getInstance().setCookie(this.url, cookie);
                }
                // Flushing writes the new cookies to storage before the page is restored.
                CookieManager.getInstance().flush();
                this.dialog.dismiss();
                // The lock state is cleared only after the cookies are in place.
                mainActivity.locked = false;
                mainActivity.relockPending = false;
                mainActivity.stoppedAt = 0;
                mainActivity.restoreWebView();
                mainActivity.notifyBiometricState();
                // The ?.() calls do nothing when the page defines no such function.
                mainActivity.runScript("window.syvirelResumeCamera?.()");
                mainActivity.runScript("window.syvirelRefreshSession?.()");
            } catch (Exception e) {
                this.passwordField.setError(mainActivity.getString(R.string.biometric_failed));
            }
        }
    }
}
