/*
 * Handles the confirm button of the password dialog by validating the typed password and handing
 * the check to UnlockTask on the activity's executor. The click is ignored unless the activity is
 * resumed and alive, this dialog is still the current one and showing, and its button is enabled.
 * Before the task starts, the field is cleared and both the input and the button are disabled, so
 * repeated taps are dropped by that enabled check.
 */
package app.listener;

import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;

import f.f_2;
import f.h_2;

import com.syvirel.technician.MainActivity;
import com.syvirel.technician.R;

public final class PasswordConfirmClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final h_2 dialog;
    public final EditText passwordField;
    public final String url;
    public final long navigationToken;
    public final boolean disabling;

    public PasswordConfirmClickListener(MainActivity activity, h_2 dialog, EditText passwordField, String url, long navigationToken, boolean disabling) {
        this.activity = activity;
        this.dialog = dialog;
        this.passwordField = passwordField;
        this.url = url;
        this.navigationToken = navigationToken;
        this.disabling = disabling;
    }

    @Override
    public final void onClick(View view) {
        f_2 binding = dialog.g;
        if (!activity.resumed || activity.isDestroyed() || activity.isFinishing() || activity.passwordDialog != dialog || !dialog.isShowing() || !binding.i.isEnabled()) {
            return;
        }
        String password = passwordField.getText().toString();
        // An empty password only shows an error; the counter is not advanced and nothing is
        // submitted.
        if (password.isEmpty()) {
            passwordField.setError(activity.getString(R.string.account_password));
            return;
        }
        // The new counter value travels with the task, and dismissing the dialog advances
        // passwordAttempt again, so the two then differ.
        long counter = activity.passwordAttempt + 1;
        activity.passwordAttempt = counter;
        // Cookies for url are read on this thread and passed in, so the task works from the values
        // present at click time.
        String currentCookies = CookieManager.getInstance().getCookie(url);
        passwordField.setText("");
        passwordField.setEnabled(false);
        binding.i.setEnabled(false);
        activity.executor.execute(
                new UnlockTask(activity, url, currentCookies, password, counter, dialog, navigationToken, disabling, passwordField));
    }
}
