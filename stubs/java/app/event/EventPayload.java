// Stands in for datatransport's EncodedPayload.
package app.event;

import app.encoding.Encoding;

public final class EventPayload {
    public final Encoding encoding;
    public final byte[] bytes;

    public EventPayload(Encoding encoding, byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }
}
