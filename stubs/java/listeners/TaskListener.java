// Stands in for datatransport's critical-section lambdas, R8-merged by kind; kind 8 is WorkInitializer's.
package listeners;

import app.dispatch.WorkScheduler;
import app.event.ContextInfo;
import app.persistence.TaskQueue;
import app.sync.EventStore;

public final class TaskListener implements EventStore {
    public final int a;
    public final Object b;

    public TaskListener(int kind, Object captured) {
        this.a = kind;
        this.b = captured;
    }

    // Kind 8: upload work is asked for every context with stored events. The WorkInitializer is R8-merged
    // into g3.v_2, its executor, store, scheduler and guard in b, c, d, e.
    @Override
    public final Object storeEvent() {
        g3.v_2 initializer = (g3.v_2) b;
        WorkScheduler scheduler = (WorkScheduler) initializer.d;
        for (ContextInfo context : ((TaskQueue) initializer.c).loadActiveContexts()) {
            scheduler.send(context, 1, false);
        }
        return null;
    }
}
