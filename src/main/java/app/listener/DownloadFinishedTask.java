/*
 * Runnable that tells the user how a download ended, by showing a toast on the download session's
 * activity; the saved flag chooses between the saved and the failed message.
 */
package app.listener;

import com.syvirel.technician.R;

public final class DownloadFinishedTask implements Runnable {
    /**
     * True selects R.string.download_saved and false selects R.string.download_failed, whatever
     * the mode is.
     */
    public final boolean saved;
    public final DownloadSession controller;
    public final int mode;

    public DownloadFinishedTask(DownloadSession controller, boolean saved, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.saved = saved;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                controller.activity.showToast(saved ? R.string.download_saved : R.string.download_failed);
                break;
            default:
                controller.activity.showToast(saved ? R.string.download_saved : R.string.download_failed);
                break;
        }
    }
}
