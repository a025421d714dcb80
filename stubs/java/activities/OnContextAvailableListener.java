// Stand-in for androidx.activity.contextaware.OnContextAvailableListener: told when the activity's context is ready.
package activities;

import android.content.Context;

public interface OnContextAvailableListener {
    void onContextAvailable(Context context);
}
