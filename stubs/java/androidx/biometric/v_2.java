// Stand-in for androidx.biometric.BiometricPrompt.AuthenticationResult: the crypto object the prompt was given.
package androidx.biometric;

public final class v_2 {
    /**
     * Only the crypto object; the library's result also has an authentication type.
     */
    public final g3.v_2 a;

    public v_2(g3.v_2 crypto) {
        a = crypto;
    }
}
