// Stand-in for androidx.savedstate.SavedStateRegistryOwner: an owner with a lifecycle and saved state.
package state;

import androidx.lifecycle.LifecycleRegistry;

public interface StateOwner {
    LifecycleRegistry getLifecycleRegistry();
}
