// Stands in for datatransport's EventInternal.Builder.
package app.event;

import java.util.HashMap;
import java.util.Map;

public final class EventBuilder {
    public Map<String, String> metadata = new HashMap<>();
    public String transportName;
    public long timestamp;
    public long uptime;
    public EventPayload payload;
    public Integer code;

    // addMetadata
    public final EventBuilder a(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    /**
     * This build checks for no missing fields, while the library's build throws
     * IllegalStateException.
     */
    public final EventData build() {
        return new EventData(transportName, payload, timestamp, uptime, code, metadata);
    }
}
