// Stand-in for androidx.emoji2.text.MetadataRepo: the emoji font and its metadata table.
package support;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

public final class EmojiMetadataRepo {
    public final Typeface typeface;
    public final ByteBuffer metadata;

    public EmojiMetadataRepo(Typeface typeface, ByteBuffer metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
