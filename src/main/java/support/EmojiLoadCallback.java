package support;

// The biometric prompt's authentication callback base, with the app's helpers R8 merged into it.
public abstract class EmojiLoadCallback {
}
