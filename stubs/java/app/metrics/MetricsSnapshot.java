// Stands in for datatransport's ClientMetrics.
package app.metrics;

import java.util.List;

public final class MetricsSnapshot {
    public final GlobalState window;
    public final List groups;
    public final StorageLimits global;
    public final String appNamespace;

    public MetricsSnapshot(GlobalState window, List groups, StorageLimits global, String appNamespace) {
        this.window = window;
        this.groups = groups;
        this.global = global;
        this.appNamespace = appNamespace;
    }
}
