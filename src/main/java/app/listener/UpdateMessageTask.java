/*
 * Runs one step of the update flow for an UpdatePrompter, chosen by kind. Kinds other than 0 do
 * nothing while the prompter is suppressed. Status text is stored on the prompter and pushed to
 * its dialog view when one exists.
 */
package app.listener;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.compat.VersionReader;
import com.syvirel.technician.R;

/**
 * Behaviour depends on kind. 0 fetches the remote version and posts it to the UI thread. 1
 * re-runs the check when the prompt is visible and not suppressed. 2 reports failure. Any other kind shows
 * the install hint.
 */
public final class UpdateMessageTask implements Runnable {
    public final int kind;
    public final UpdatePrompter updater;

    public UpdateMessageTask(UpdatePrompter updater, int kind) {
        this.kind = kind;
        this.updater = updater;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                UpdatePrompter updater = this.updater;

                String remoteVersion;
                // Parsing serves as a check: if reading or parsing throws, null is passed on
                // instead of an exception escaping.
                try {
                    remoteVersion = VersionReader.read();
                    ReleaseInfo.parse(remoteVersion);
                } catch (Exception e) {
                    remoteVersion = null;
                }
                Activity activity = updater.activity;
                // The version, or null, is handed to the UI thread together with the prompter.
                activity.runOnUiThread(new androidx.activity.p_2(2, updater, remoteVersion));
            }
            break;
            case 1: {
                UpdatePrompter updater = this.updater;
                if (updater.visible && !updater.suppressed) {
                    updater.checkForUpdates();
                }
            }
            break;
            case 2: {
                UpdatePrompter d = this.updater;
                Context ctx = d.activity;
                if (!d.suppressed) {
                    // Clearing downloading first makes the view show the failure as a stopped
                    // download at the last stored progress.
                    d.downloading = false;
                    String msg = ctx.getString(R.string.update_failed);
                    d.statusMessage = msg;
                    UpdatePromptView v = d.dialogView;

                    if (v != null) {
                        int att = d.progress;
                        v.updateState(msg, false, att);
                    } else {
                        // Without a dialog view, a long toast reports the failure, but only while
                        // the prompt is visible.
                        if (d.visible) {
                            Toast.makeText(ctx, R.string.update_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;
            default: {
                UpdatePrompter d = this.updater;
                if (!d.suppressed) {
                    // Shows the hint with the last stored progress and ends the prompt.
                    d.downloading = false;
                    Context ctx = d.activity;
                    String msg = ctx.getString(R.string.update_install_hint);
                    d.statusMessage = msg;
                    UpdatePromptView v = d.dialogView;
                    // With no dialog view, the hint is only kept in statusMessage.
                    if (v != null) {
                        int att = d.progress;
                        v.updateState(msg, false, att);
                    }
                }
            }
        }
    }
}
