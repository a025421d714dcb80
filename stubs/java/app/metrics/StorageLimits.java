// Stands in for datatransport's GlobalMetrics.
package app.metrics;

public final class StorageLimits {
    public final StorageStats storage;

    public StorageLimits(StorageStats storage) {
        this.storage = storage;
    }
}
