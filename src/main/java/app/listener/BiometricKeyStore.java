/*
 * Keeps a biometric lock as an AndroidKeyStore AES-GCM key plus a Base64 ciphertext and IV in the
 * "biometric" preferences. Setup runs createKey, then user authentication of the returned cipher,
 * then storeCiphertext. Unlocking uses openCipher, whose cipher can decrypt that ciphertext once
 * the user is authenticated. hasLock checks only for the stored ciphertext, and removeLock clears
 * the preferences before it deletes the key.
 */
package app.listener;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class BiometricKeyStore {
    /**
     * Fixed plaintext that storeCiphertext encrypts. The lock is marked by the presence of its
     * stored ciphertext, not by the value itself.
     */
    public static final byte[] UNLOCK_SECRET = "examplecorp-unlock-v1".getBytes(StandardCharsets.UTF_8);
    public final SharedPreferences prefs;

    public BiometricKeyStore(ContextWrapper contextWrapper) {
        this.prefs = contextWrapper.getSharedPreferences("biometric", 0);
    }

    // Generates a fresh auth-bound key and returns a cipher ready to encrypt with it.
    public static Cipher createKey() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        KeyGenerator instance = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose 3 combines encrypt (1) and decrypt (2). Enrolling a new biometric invalidates
        // the key, after which openCipher's init fails. Generating under the same alias replaces
        // any earlier key.
        instance.init(new KeyGenParameterSpec.Builder("syvirel-biometric-lock-v1", 3).setBlockModes(new String[]{"GCM"}).setEncryptionPaddings(new String[]{"NoPadding"}).setUserAuthenticationRequired(true).setInvalidatedByBiometricEnrollment(true).build());
        SecretKey generateKey = instance.generateKey();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 1 is ENCRYPT_MODE. The key store picks the GCM IV, which storeCiphertext reads
        // back.
        cipher.init(1, generateKey);
        return cipher;
    }

    public final void removeLock() throws IOException {
        // The preferences are cleared first, and a failed commit throws with the key still in
        // place. A failed key deletion is ignored, because hasLock already reports no lock.
        if (this.prefs.edit().clear().commit()) {
            try {
                KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
                instance.load(null);
                instance.deleteEntry("syvirel-biometric-lock-v1");
            } catch (Exception e) {
            }
        } else {
            throw new IOException("Unable to persist lock removal");
        }
    }

    public final boolean hasLock() {
        return this.prefs.contains("ciphertext");
    }

    public final void storeCiphertext(Cipher cipher) throws IOException, BadPaddingException, IllegalBlockSizeException {
        // Both values go in one commit, and flag 2 (NO_WRAP) keeps each on a single line. A
        // doFinal failure throws before anything is written.
        if (!this.prefs.edit().putString("ciphertext", Base64.encodeToString(cipher.doFinal(UNLOCK_SECRET), 2)).putString("iv", Base64.encodeToString(cipher.getIV(), 2)).commit()) {
            throw new IOException("Unable to persist biometric lock");
        }
    }

    public final Cipher openCipher() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, NoSuchPaddingException {
        Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Mode 2 is DECRYPT_MODE with a 128-bit tag. The IV must be the one saved by
        // storeCiphertext. AndroidKeyStore keys are fetched with a null password.
        instance.init(2, keyStore.getKey("syvirel-biometric-lock-v1", null), new GCMParameterSpec(128, Base64.decode(this.prefs.getString("iv", ""), 2)));
        return instance;
    }
}
