// Stands in for datatransport's SynchronizationGuard.CriticalSection.
package app.sync;

public interface EventStore {
    Object storeEvent();
}
