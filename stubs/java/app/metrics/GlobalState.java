// Stands in for datatransport's TimeWindow: from the last metrics upload to now.
package app.metrics;

public final class GlobalState {
    public final long startMs;
    public final long endMs;

    public GlobalState(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
