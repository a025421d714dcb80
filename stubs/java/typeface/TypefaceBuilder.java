// Plain stand-in for androidx.core.graphics.TypefaceCompat (only k_2 case 2, which nothing builds, calls it).
package typeface;

import android.content.Context;
import android.graphics.Typeface;

import fonts.FontRequestResult;

public final class TypefaceBuilder {
    public static final TypefaceBuilder impl = new TypefaceBuilder();

    public Typeface createFromFontInfo(Context context, FontRequestResult[] fonts, int style) {
        return null;
    }
}
