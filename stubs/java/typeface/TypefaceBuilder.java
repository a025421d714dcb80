// Stand-in for androidx.core.graphics.TypefaceCompat: builds a Typeface from a provider's font file.
package typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.os.ParcelFileDescriptor;

import fonts.FontRequestResult;

import java.io.IOException;

public final class TypefaceBuilder {
    public static final TypefaceBuilder impl = new TypefaceBuilder();

    // The first font is used; null when its file cannot be read.
    public Typeface createFromFontInfo(Context context, FontRequestResult[] fonts, int style) {
        try (ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(fonts[0].uri, "r")) {
            return file == null ? null : new Typeface.Builder(file.getFileDescriptor()).build();
        } catch (IOException e) {
            return null;
        }
    }
}
