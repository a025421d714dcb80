/*
 * Passes one download-progress value to an UpdatePrompter: unless the prompter is suppressed, it
 * formats the downloading message with the percentage, stores message and progress on the
 * prompter, and refreshes the prompt view when one exists.
 */
package app.listener;

import android.content.Context;

import com.syvirel.technician.R;

public final class DownloadProgressTask implements Runnable {
    public final int progress;
    public final UpdatePrompter updater;

    public DownloadProgressTask(UpdatePrompter updater, int progress) {
        this.updater = updater;
        this.progress = progress;
    }

    @Override
    public final void run() {
        UpdatePrompter updater = this.updater;
        if (!updater.suppressed) {
            Context context = updater.activity;
            String msg = context.getString(R.string.update_downloading, progress);
            updater.statusMessage = msg;
            updater.progress = progress;
            UpdatePromptView upv = updater.dialogView;

            if (upv != null) {
                upv.updateState(msg, updater.downloading, progress);
            }
        }
    }
}
