/*
 * Handles clicks on shell and update buttons. Modes 0 and 1 run the stored Runnable, and any other
 * mode starts an update through an UpdatePrompter. The update path marks the prompter as
 * downloading and shows 0% progress. It then either opens the unknown-app-sources settings,
 * submits the download to the activity's executor, or posts an UpdateMessageTask when the
 * installer is cancelled or already running.
 */
package app.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.syvirel.technician.R;

public final class ShellClickListener implements View.OnClickListener {
    public final int mode;
    public final Object action;

    public ShellClickListener(int mode, Object action) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                ((Runnable) action).run();
                break;
            }
            case 1: {
                ((Runnable) action).run();
                break;
            }
            default: {
                UpdatePrompter prompter = (UpdatePrompter) action;
                // Repeat clicks are ignored while downloading is set.
                if (!prompter.downloading) {
                    prompter.downloading = true;
                    prompter.progress = 0;
                    prompter.statusMessage = prompter.activity.getString(
                            R.string.update_downloading, 0);
                    prompter.dialogView.updateState(
                            prompter.statusMessage, true, 0);

                    UpdateInstaller installer = prompter.updateFetcher;
                    ReleaseInfo callback = prompter.policy;
                    if (!installer.cancelled && !installer.running) {
                        // Without install permission, the settings screen for this package is
                        // opened and nothing is downloaded; a failure to open it posts message 2
                        // instead of 3.
                        if (!installer.activity.getPackageManager().canRequestPackageInstalls()) {
                            try {
                                installer.activity.startActivity(new Intent(
                                        "android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                                        Uri.parse("package:" + installer.activity.getPackageName())
                                ));
                                UpdatePrompter owner = installer.prompter;
                                owner.activity.runOnUiThread(new UpdateMessageTask(
                                        owner, 3));
                            } catch (Exception e) {
                                UpdatePrompter owner = installer.prompter;
                                owner.activity.runOnUiThread(new UpdateMessageTask(
                                        owner, 2));
                            }
                        } else {
                            installer.running = true;
                            // Each submission gets a fresh attempt number, e.g. generation 2
                            // becomes 3 for this task.
                            int attempt = ++installer.generation;
                            installer.downloadTask = installer.activity.executor.submit(
                                    new androidx.activity.m_2(installer, attempt, callback, 2));
                        }
                    } else {
                        // A cancelled or running installer posts message 2, the same as a failed
                        // settings launch.
                        UpdatePrompter owner = installer.prompter;
                        owner.activity.runOnUiThread(new UpdateMessageTask(owner, 2));
                    }
                }
            }
        }

    }
}
