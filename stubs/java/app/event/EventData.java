// Stands in for datatransport's EventInternal: one event to send.
package app.event;

import java.util.Map;

public final class EventData {
    public final String transportName;
    public final EventPayload payload;
    public final long timestamp;
    public final long uptime;
    public final Integer code;
    public final Map<String, String> metadata;

    EventData(String transportName, EventPayload payload, long timestamp, long uptime, Integer code, Map<String, String> metadata) {
        this.transportName = transportName;
        this.payload = payload;
        this.timestamp = timestamp;
        this.uptime = uptime;
        this.code = code;
        this.metadata = metadata;
    }

    // toBuilder
    public final EventBuilder c() {
        EventBuilder builder = new EventBuilder();
        builder.transportName = transportName;
        builder.payload = payload;
        builder.timestamp = timestamp;
        builder.uptime = uptime;
        builder.code = code;
        builder.metadata = new java.util.HashMap<>(metadata);
        return builder;
    }
}
