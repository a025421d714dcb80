// Plain stand-in for emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader (only k_2 case 2, which nothing builds, reads it).
package androidx.emoji2.text;

import android.content.Context;

import emoji.TypefaceConfig;
import fonts.FontRequestResult;
import support.EmojiLoadCallback;

public final class p_2 {
    public Object mLock;
    public EmojiLoadCallback mCallback;
    public TypefaceConfig mFontProviderHelper;
    public Context mContext;

    public FontRequestResult retrieveFontInfo() {
        // Always null here; the library fetches the font from its provider.
        return null;
    }

    public void cleanUp() {
    }
}
