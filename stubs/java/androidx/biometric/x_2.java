// Stand-in for androidx.biometric.BiometricPrompt with the device's sensor: the prompt shown last waits in pending for its answer.
package androidx.biometric;

import activities.ComponentActivity;
import support.EmojiLoadCallback;

import java.util.concurrent.Executor;

public final class x_2 {
    // The prompt shown last, null once answered.
    public static x_2 pending;

    public final ComponentActivity activity;
    public final Executor executor;
    public final EmojiLoadCallback callback;
    public w_2 info;
    public g3.v_2 crypto;

    public x_2(ComponentActivity activity, Executor executor, EmojiLoadCallback callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    // authenticate
    public void a(w_2 info, g3.v_2 crypto) {
        this.info = info;
        this.crypto = crypto;
        // Nothing is shown here; the answer waits for succeed, error or fail, while the library
        // displays a prompt.
        pending = this;
    }

    // A recognised biometric: success with the crypto object the prompt was given.
    public void succeed() {
        pending = null;
        executor.execute(() -> callback.onAuthenticationSucceeded(new v_2(crypto)));
    }

    // The prompt ends with an error; code 13 is its negative button.
    public void error(int code, CharSequence message) {
        pending = null;
        executor.execute(() -> callback.onAuthenticationError(code));
    }

    // A biometric that was not recognised; the prompt stays up.
    public void fail() {
        executor.execute(callback::onAuthenticationFailed);
    }
}
