/*
 * Relays download progress values to the UI thread by posting a DownloadProgressTask for the
 * prompter, so progress can be reported from any thread.
 */
package app.listener;

import java.util.function.IntConsumer;

public final class ProgressConsumer implements IntConsumer {
    public final UpdatePrompter prompter;

    public ProgressConsumer(UpdatePrompter prompter) {
        this.prompter = prompter;
    }

    @Override
    public final void accept(int progress) {
        prompter.activity.runOnUiThread(new DownloadProgressTask(prompter, progress));
    }
}
