// Stand-in for androidx.lifecycle.LifecycleEventObserver: told of each lifecycle event.
package androidx.lifecycle;

public interface LifecycleEventObserver {
    /**
     * The source is any Object here; the library passes a LifecycleOwner.
     */
    void onStateChanged(Object source, Lifecycle.Event event);
}
