/*
 * Shows an in-app update dialog driven by a release policy stored in private preferences. The
 * constructor loads that policy and leaves it null when parsing throws. checkForUpdates marks the
 * prompt visible, re-posts the recheck task one minute ahead, shows any due dialog and starts a
 * background check at most once a minute. showPrompt decides from the policy whether the update is
 * mandatory or optional and builds the dialog, whose close, cancel, dismiss and update handlers
 * all call back into this object. The status, downloading and progress fields seed each new dialog
 * view, and the close listener resets them.
 */
package app.listener;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.Window;

import com.syvirel.technician.MainActivity;
import com.syvirel.technician.R;
import com.syvirel.technician.UpdatePromptSession;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class UpdatePrompter {
    public final UpdateMessageTask recheckTask;
    public final Handler handler;
    public final MainActivity activity;
    public final boolean enabled;
    public final b0.i_2 cacheLimiter;
    public final UpdateInstaller updateFetcher;
    public final UpdatePromptSession session;
    public final Executor executor;
    public final SharedPreferences prefs;
    public ReleaseInfo policy;
    public boolean visible;
    public boolean checking;
    public long lastCheckTime = -1;
    public String statusMessage;
    public boolean downloading;
    public int progress;
    public boolean suppressed;
    public f.h_2 dialog;
    public UpdatePromptView dialogView;
    public UpdatePrompter(MainActivity activity) {
        // The prompter is always built enabled, so the enabled checks pass for every instance
        // created here.
        boolean status = true;
        b0.i_2 cacheLimiter = new b0.i_2(8);

        ExecutorService executor = activity.executor;
        handler = new Handler(Looper.getMainLooper());
        recheckTask = new UpdateMessageTask(this, 1);
        {
            this.activity = activity;
            this.enabled = status;
            this.cacheLimiter = cacheLimiter;
            this.executor = executor;
            this.prefs = activity.getSharedPreferences("release-updates-website", Context.MODE_PRIVATE);
            this.session = (UpdatePromptSession) new androidx.biometric.e_2(activity).g(UpdatePromptSession.class);
            // The older "later" keys are removed from preferences every time a prompter is
            // created.
            this.prefs.edit().remove("later_version").remove("later_until").apply();
            this.updateFetcher = new UpdateInstaller(activity, this);
            try {
                // If parsing throws, policy stays null, which makes showPrompt return early and
                // isUpdateRequired return false.
                this.policy = ReleaseInfo.parse(this.prefs.getString("policy", ""));
            } catch (Exception invalidPolicy) {
                this.policy = null;
            }
        }
    }

    public boolean isUpdateRequired() {
        // The update is mandatory only when minimumSupported exceeds 38. For example, 39 makes it
        // required and 38 does not.
        return enabled && policy != null && policy.available && policy.minimumSupported > 38;
    }

    public void dismissPrompt() {
        Dialog current = dialog;
        if (current != null) {
            // The dismiss listener is detached first, so dismissing from here does not run the
            // dialog's own dismiss handler.
            current.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
            dialogView = null;
        }
    }

    public void checkForUpdates() {
        if (suppressed || !enabled) return;
        visible = true;
        Handler handler = this.handler;
        UpdateMessageTask task = recheckTask;
        // Removing the task before posting it keeps exactly one pending recheck, however often
        // this method is called.
        handler.removeCallbacks(task);
        handler.postDelayed(task, 60000);
        // The prompt is shown from the stored policy before any throttling, so every call can
        // display it even when no new check starts.
        showPrompt();
        long now = SystemClock.elapsedRealtime();
        if (checking) return;
        // Checks run at most once a minute
        if (lastCheckTime >= 0 && now - lastCheckTime < 60000) return;
        // lastCheckTime starts at -1, so the first call always checks. After a check at 100000 ms,
        // calls before 160000 ms return early.
        checking = true;
        lastCheckTime = now;
        executor.execute(new UpdateMessageTask(this, 0));
    }

    public void showPrompt() {
        ReleaseInfo release;
        boolean mandatory;
        if (!enabled || suppressed || !visible) return;
        MainActivity host = activity;
        // Only one dialog exists at a time, and none is built until the host UI is ready.
        if (!host.isUiReady() || dialog != null) return;
        release = policy;
        if (release == null) return;
        if (!release.available) return;
        // Releases with a version code of 38 or lower are never offered.
        if (release.versionCode <= 38) return;
        mandatory = isUpdateRequired();
        // An optional update the user closed for this exact version stays hidden; a mandatory one
        // is always shown.
        if (!mandatory && session.dismissedVersion == policy.versionCode) return;
        dialogView = new UpdatePromptView(host, mandatory, policy.versionName);
        // The new view starts from the current status, downloading flag and progress, so reopening
        // the dialog shows a download that is already under way.
        dialogView.updateState(statusMessage, downloading, progress);
        f.g builder = new f.g(host);
        // The dialog can be canceled only when the update is optional.
        builder.b.m = !mandatory;
        dialog = builder.a();
        dialogView.closeButton.setOnClickListener(new UpdateDialogClickListener(this, mandatory));
        dialog.setOnCancelListener(new CancelListener(2, this));
        dialog.setOnDismissListener(new DismissHandler(4, this));
        f.f_2 controller = dialog.g;
        controller.g = dialogView;
        controller.h = true;
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setTitle(host.getString(mandatory ? R.string.update_required : R.string.update_available));
            float density = host.getResources().getDisplayMetrics().density;
            // Example: at density 2.0 the width is 760 px and the margin 80 px. On a 720 px wide
            // screen the dialog is min(760, 640) = 640 px wide.
            int width = Math.round(380.0f * density);
            int margin = Math.round(40.0f * density);
            int parentWidth = host.getResources().getDisplayMetrics().widthPixels;
            window.setLayout(Math.min(width, parentWidth - margin), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(0.72f);
        }
        dialogView.updateButton.setOnClickListener(new ShellClickListener(2, this));
    }
}
