package app.listener;

import android.view.View;

public final class UpdateDialogClickListener implements View.OnClickListener {
    public final UpdatePrompter dialog;
    public final boolean moveToBack;
    public UpdateDialogClickListener(UpdatePrompter dialog, boolean moveToBack) {
        this.dialog = dialog;
        this.moveToBack = moveToBack;
    }

        @Override
        public final void onClick(View v) {
            UpdatePrompter d = dialog;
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
