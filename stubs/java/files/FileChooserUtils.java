// Plain stand-in for androidx.emoji2.text.MetadataListReader (only k_2 case 2, which nothing builds, calls it).
package files;

import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;

public final class FileChooserUtils {
    public static ByteBuffer readMetadata(MappedByteBuffer font) {
        return null;
    }
}
