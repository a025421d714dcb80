/*
 * Handles the update prompt's close button. It cancels the fetcher and resets the downloading
 * state, status and progress. A mandatory prompt then sends the task to the background; an
 * optional prompt instead records the dismissed version so it stays hidden.
 */
package app.listener;

import android.view.View;

public final class UpdateDialogClickListener implements View.OnClickListener {
    public final UpdatePrompter prompter;
    public final boolean moveToBack;
    public UpdateDialogClickListener(UpdatePrompter prompter, boolean moveToBack) {
        this.prompter = prompter;
        this.moveToBack = moveToBack;
    }

        @Override
        public final void onClick(View v) {
            UpdatePrompter d = prompter;
            d.updateFetcher.cancel();
            d.downloading = false;
            d.statusMessage = null;
            d.progress = 0;
            if (moveToBack) {
                d.activity.moveTaskToBack(true);
                d.dismissPrompt();
            } else {
                d.session.dismissedVersion = d.policy.versionCode;
                d.dismissPrompt();
            }
        }
    }
