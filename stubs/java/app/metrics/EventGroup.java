// Stands in for datatransport's LogSourceMetrics: the drops of one log source.
package app.metrics;

import java.util.List;

public final class EventGroup {
    public final String logSource;
    public final List drops;

    public EventGroup(String logSource, List drops) {
        this.logSource = logSource;
        this.drops = drops;
    }
}
