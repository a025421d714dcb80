// Stands in for datatransport's StorageMetrics: bytes used of the bytes allowed.
package app.metrics;

public final class StorageStats {
    public final long currentBytes;
    public final long maxBytes;

    public StorageStats(long currentBytes, long maxBytes) {
        this.currentBytes = currentBytes;
        this.maxBytes = maxBytes;
    }
}
