// Stands in for datatransport's EventStoreConfig.
package app.persistence;

public final class SizeLimits {
    /**
     * The library's default store config also carries a lock timeout and an event clean-up age,
     * which this one lacks.
     */
    public static final SizeLimits DEFAULT = new SizeLimits(10L * 1024 * 1024, 80 * 1024, 200);

    public final long maxStorageBytes;
    public final int maxBlobBytes;
    // loadBatchSize
    public final int b;

    public SizeLimits(long maxStorageBytes, int maxBlobBytes, int loadBatchSize) {
        this.maxStorageBytes = maxStorageBytes;
        this.maxBlobBytes = maxBlobBytes;
        this.b = loadBatchSize;
    }
}
