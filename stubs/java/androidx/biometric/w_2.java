// Stand-in for androidx.biometric.BiometricPrompt.PromptInfo.Builder; the checked builder serves as the PromptInfo.
package androidx.biometric;

public final class w_2 {
    public int a_3;
    // title
    public CharSequence b;
    // negative button text
    public CharSequence c;

    // build
    public w_2 b() {
        if (b == null || b.length() == 0) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        }
        // 15 is BIOMETRIC_STRONG, 255 BIOMETRIC_WEAK; without the device credential (32768) a
        // negative button is needed.
        if (a_3 != 15 && a_3 != 255) {
            throw new IllegalArgumentException("Authenticator combination is unsupported: " + a_3);
        }
        if (c == null || c.length() == 0) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        }
        return this;
    }
}
