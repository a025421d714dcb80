// Stands in for Firebase's LibraryVersionComponent.VersionExtractor.
package i3;

import android.content.Context;

public interface d {
    String c(Context context);
}
