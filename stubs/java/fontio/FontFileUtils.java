// Plain stand-in for androidx.core.graphics.TypefaceCompatUtil (only k_2 case 2, which nothing builds, calls it).
package fontio;

import android.content.Context;
import android.net.Uri;

import java.nio.MappedByteBuffer;

public final class FontFileUtils {
    public static MappedByteBuffer mmap(Context context, Uri uri) {
        return null;
    }
}
