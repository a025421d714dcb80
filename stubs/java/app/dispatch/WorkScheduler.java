// Stands in for datatransport's WorkScheduler: asks for an upload of a context's events.
package app.dispatch;

import app.event.ContextInfo;

public interface WorkScheduler {
    void send(ContextInfo context, int attempt, boolean force);
}
