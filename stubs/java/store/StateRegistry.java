// Stand-in for androidx.savedstate.SavedStateRegistry: the providers of saved state, by key.
package store;

import collection.SafeMap;
import state.StateProvider;

public final class StateRegistry {
    public boolean attached;
    public boolean restored;
    public Object restoredState;
    public Object components = new SafeMap();
    // Set between ON_START and ON_STOP of the owner.
    public boolean allowingSavingState;

    // Registers a provider; a key can be registered once.
    public void f(String key, StateProvider provider) {
        if (((SafeMap) components).putIfAbsent(key, provider) != null) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
        }
    }
}
