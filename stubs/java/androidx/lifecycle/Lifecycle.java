// Stand-in for androidx.lifecycle.Lifecycle: the lifecycle events an owner goes through.
package androidx.lifecycle;

public abstract class Lifecycle {
    public enum Event {
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        /**
         * No ON_ANY here; the library's Event also has it.
         */
        ON_DESTROY
    }
}
