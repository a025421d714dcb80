// Stand-in for androidx.lifecycle.Lifecycle.State, in the library's order so states compare.
package androidx.lifecycle;

public enum n_2 {
    DESTROYED,
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED
}
