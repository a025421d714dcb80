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
    public final boolean useCrypto;
    public final boolean clearOnSuccess;
    public final long sessionStart;

    public BiometricUnlockCallback(MainActivity activity, boolean useCrypto, boolean clearOnSuccess, long sessionStart) {
        this.activity = activity;
        this.useCrypto = useCrypto;
        this.clearOnSuccess = clearOnSuccess;
        this.sessionStart = sessionStart;
    }

    @Override
    public final void onAuthenticationError(int code) {
        // Any error ends the prompt; if the app was locked while not resumed, a relock is
        // scheduled for when it returns.
        activity.biometricPrompting = false;
        if (!activity.resumed && activity.locked) activity.relockPending = true;
        // 13: the prompt's negative button was pressed
        if (!useCrypto && code == 13) {
            activity.showPasswordPrompt(clearOnSuccess);
        }
    }

    @Override
    public final void onAuthenticationSucceeded(androidx.biometric.v_2 biometrics) {
        activity.biometricPrompting = false;
        // Plain unlock (no crypto, no clearing) always proceeds; enrolling or clearing proceeds
        // only while resumed, authenticated and in the same session.
        if (!(!useCrypto && !clearOnSuccess
                || activity.resumed && activity.authenticated && activity.navigationState.matchesToken(sessionStart))) return;
        try {
            v_2 auth = biometrics.a;
            Cipher cipher = auth == null ? null : (Cipher) auth.payload;
            // A success without a cipher is treated as failure and ends in the failure toast.
            if (cipher == null) throw new SecurityException();
            if (useCrypto) activity.biometricStore.storeCiphertext(cipher);
            else if (!MessageDigest.isEqual(BiometricKeyStore.UNLOCK_SECRET, cipher.doFinal(Base64.decode(activity.biometricStore.prefs.getString("ciphertext", ""), Base64.NO_WRAP)))) throw new SecurityException();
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
                // When not in the foreground the app stays locked if biometrics are still enabled,
                // and the WebView is paused until the user returns.
                activity.locked = activity.biometricStore.hasLock();
                activity.relockPending = activity.locked;
                if (activity.locked) activity.pauseWebView();
            }
        } catch (Exception exception) {
            activity.showToast(R.string.biometric_failed);
        }
    }
}
