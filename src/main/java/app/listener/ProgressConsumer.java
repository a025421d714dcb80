package app.listener;

import java.util.function.IntConsumer;

public final class ProgressConsumer implements IntConsumer {
    public final UpdatePrompter host;

    public ProgressConsumer(UpdatePrompter host) {
        this.host = host;
    }

    /**
     * Progress may come from a worker thread, so the UI update is posted to the main thread.
     */
    @Override
    public final void accept(int progress) {
        host.activity.runOnUiThread(new DownloadProgressTask(host, progress));
    }
}
