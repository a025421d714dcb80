// Stand-in for androidx.savedstate.Recreator: recreates the classes registered to come back with the owner.
package androidx.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import state.StateOwner;

public final class Recreator implements LifecycleEventObserver {
    public final StateOwner owner;

    public Recreator(StateOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(Object source, Lifecycle.Event event) {
        // Nothing in this app registers to be recreated, so there is nothing to bring back.
    }
}
