// Stand-in for androidx.core.provider.FontsContractCompat.FontInfo: one font a provider returned.
package fonts;

import android.net.Uri;

public final class FontRequestResult {
    public final Uri uri;
    public final int statusCode;

    public FontRequestResult(Uri uri, int statusCode) {
        this.uri = uri;
        this.statusCode = statusCode;
    }
}
