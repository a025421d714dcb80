/*
 * Finishes a biometric prompt for one of three uses: a plain unlock, enrolling (enabling), or
 * confirming removal of the lock (clearOnSuccess). On success, the Cipher unlocked by the prompt
 * either encrypts and stores new ciphertext, or decrypts the stored ciphertext, which must equal
 * BiometricKeyStore.UNLOCK_SECRET. The callback then writes the activity's lock flags directly. It
 * resumes web content when the activity is in the foreground and pauses it otherwise. Any
 * exception inside that sequence shows a toast and leaves the lock flags as they were.
 */
package app.listener;

import android.util.Base64;

import support.EmojiLoadCallback;
import g3.v_2;

import com.syvirel.technician.MainActivity;
import com.syvirel.technician.R;

import java.security.MessageDigest;

import javax.crypto.Cipher;

public final class BiometricUnlockCallback extends EmojiLoadCallback {
    public final MainActivity activity;
    public final boolean enabling;
    public final boolean clearOnSuccess;
    public final long navigationToken;

    public BiometricUnlockCallback(MainActivity activity, boolean enabling, boolean clearOnSuccess, long navigationToken) {
        this.activity = activity;
        this.enabling = enabling;
        this.clearOnSuccess = clearOnSuccess;
        this.navigationToken = navigationToken;
    }

    @Override
    public final void onAuthenticationError(int code) {
        activity.biometricPrompting = false;
        // A prompt that ends while the activity is in the background and still locked leaves
        // relockPending set for the activity to act on.
        if (!activity.resumed && activity.locked) activity.relockPending = true;
        // 13: the prompt's negative button was pressed
        if (!enabling && code == 13) {
            activity.showPasswordPrompt(clearOnSuccess);
        }
    }

    @Override
    public final void onAuthenticationSucceeded(androidx.biometric.v_2 biometrics) {
        activity.biometricPrompting = false;
        // Plain unlock (not enrolling, not clearing) always proceeds; enrolling or clearing proceeds
        // only while resumed, authenticated and in the same session.
        if (!(!enabling && !clearOnSuccess
                || activity.resumed && activity.authenticated && activity.navigationState.matchesToken(navigationToken))) return;
        try {
            v_2 auth = biometrics.a;
            // A result without a crypto object, or without a Cipher payload, is rejected the same
            // way as a wrong secret.
            Cipher cipher = auth == null ? null : (Cipher) auth.payload;
            if (cipher == null) throw new SecurityException();
            // Enrolling stores ciphertext from the unlocked Cipher. Otherwise the stored
            // ciphertext is decrypted and must equal UNLOCK_SECRET byte for byte; a mismatch and a
            // doFinal failure both end in the catch below.
            if (enabling) activity.biometricStore.storeCiphertext(cipher);
            else if (!MessageDigest.isEqual(BiometricKeyStore.UNLOCK_SECRET, cipher.doFinal(Base64.decode(activity.biometricStore.prefs.getString("ciphertext", ""), Base64.NO_WRAP)))) throw new SecurityException();
            // The lock is removed only after the cipher step has passed, so a failed check keeps
            // it.
            if (clearOnSuccess) activity.biometricStore.removeLock();
            if (activity.resumed) {
                activity.locked = false;
                activity.relockPending = false;
                activity.stoppedAt = 0L;
                activity.restoreWebView();
                activity.runScript("window.syvirelResumeCamera?.()");
                activity.runScript("window.syvirelRefreshSession?.()");
                activity.notifyBiometricState();
            } else {
                // In the background the lock is not lifted: locked is re-read from the store, and
                // a relock is queued whenever it is still set.
                activity.locked = activity.biometricStore.hasLock();
                activity.relockPending = activity.locked;
                if (activity.locked) activity.pauseWebView();
            }
        } catch (Exception exception) {
            activity.showToast(R.string.biometric_failed);
        }
    }
}
