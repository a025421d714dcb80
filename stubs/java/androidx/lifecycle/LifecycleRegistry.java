// Stand-in for androidx.lifecycle.LifecycleRegistry: the owner's current state and its observers.
package androidx.lifecycle;

import java.util.ArrayList;

public class LifecycleRegistry extends Lifecycle {
    public final Object owner;
    // the current state
    public n_2 c = n_2.INITIALIZED;
    public final ArrayList<LifecycleEventObserver> observers = new ArrayList<>();

    public LifecycleRegistry(Object owner) {
        this.owner = owner;
    }

    // A new observer is first brought up to the current state, one event at a time.
    public void addObserver(LifecycleEventObserver observer) {
        observers.add(observer);
        if (c.compareTo(n_2.CREATED) >= 0) {
            observer.onStateChanged(owner, Event.ON_CREATE);
        }
        if (c.compareTo(n_2.STARTED) >= 0) {
            observer.onStateChanged(owner, Event.ON_START);
        }
        if (c == n_2.RESUMED) {
            observer.onStateChanged(owner, Event.ON_RESUME);
        }
    }

    public void handleLifecycleEvent(Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                c = n_2.CREATED;
                break;
            case ON_START:
            case ON_PAUSE:
                c = n_2.STARTED;
                break;
            case ON_RESUME:
                c = n_2.RESUMED;
                break;
            default:
                c = n_2.DESTROYED;
                break;
        }
        // A copy, so an observer may add or remove observers while it is told.
        for (LifecycleEventObserver observer : new ArrayList<>(observers)) {
            observer.onStateChanged(owner, event);
        }
    }
}
