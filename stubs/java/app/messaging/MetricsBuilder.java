// Stands in for datatransport's ClientMetrics.Builder.
package app.messaging;

import java.util.ArrayList;

public final class MetricsBuilder {
    public Object entries = new ArrayList<>();
    public Object state;
    public Object limits;
    public Object version;
}
