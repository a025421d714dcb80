// Stands in for datatransport's DefaultScheduler: its event store and work scheduler.
package app.dispatch;

public final class Dispatcher {
    public final Object queue;
    public final WorkScheduler backend;

    public Dispatcher(Object queue, WorkScheduler backend) {
        this.queue = queue;
        this.backend = backend;
    }
}
