// Stand-in for androidx.savedstate.SavedStateRegistry.SavedStateProvider: gives its part of the saved state.
package state;

import android.os.Bundle;

public interface StateProvider {
    Bundle saveState();
}
