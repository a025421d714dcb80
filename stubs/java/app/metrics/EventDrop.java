// Stands in for datatransport's LogEventDropped: a count of events dropped for one reason.
package app.metrics;

public final class EventDrop {
    public final long count;
    public final DropReason reason;

    public EventDrop(long count, DropReason reason) {
        this.count = count;
        this.reason = reason;
    }
}
