// Stands in for datatransport's PersistedEvent: a stored event with its row id and context.
package app.persistence;

import app.event.ContextInfo;
import app.event.EventData;

public final class PersistedEvent {
    public final long a;
    public final ContextInfo b;
    public final EventData c;

    public PersistedEvent(long id, ContextInfo context, EventData event) {
        this.a = id;
        this.b = context;
        this.c = event;
    }
}
