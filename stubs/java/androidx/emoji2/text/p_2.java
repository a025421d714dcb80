// Stand-in for emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader: fetches the emoji font (k_2 case 2 runs the load).
package androidx.emoji2.text;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.FontRequest;
import android.provider.FontsContract;

import emoji.TypefaceConfig;
import fonts.FontRequestResult;
import support.EmojiLoadCallback;

public final class p_2 {
    public final Object mLock = new Object();
    public EmojiLoadCallback mCallback;
    public final TypefaceConfig mFontProviderHelper;
    public final Context mContext;
    public final FontRequest mRequest;

    public p_2(Context context, FontRequest request, TypefaceConfig helper, EmojiLoadCallback callback) {
        mContext = context;
        mRequest = request;
        mFontProviderHelper = helper;
        mCallback = callback;
    }

    public FontRequestResult retrieveFontInfo() throws PackageManager.NameNotFoundException {
        FontsContract.FontFamilyResult result = FontsContract.fetchFonts(mContext, null, mRequest);
        if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContract.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return new FontRequestResult(fonts[0].getUri(), fonts[0].getResultCode());
    }

    // After the load the callback is dropped, so nothing more is reported.
    public void cleanUp() {
        synchronized (mLock) {
            mCallback = null;
        }
    }
}
