// Stands in for datatransport's SynchronizationGuard.
package sources;

public interface TaskSource {
    // runCriticalSection
    Object enqueue(app.sync.EventStore section);
}
