// Plain stand-in for datatransport's SQLiteEventStore: nothing constructs one, so it stores nothing.
package app.persistence;

import android.database.sqlite.SQLiteDatabase;

import app.encoding.Encoding;
import app.event.ContextInfo;
import app.metrics.DropReason;
import app.sync.EventStore;
import app.tasks.TaskTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class TaskQueue implements sources.TaskSource, m1.c_2 {
    public static final Encoding DEFAULT_ENCODING = new Encoding("proto");

    public SizeLimits limits;
    public Clock clock;
    public Supplier<String> idSupplier;

    public final SQLiteDatabase database() {
        return null;
    }

    /**
     * Returns null without running the work, where the library's store runs it on its database.
     */
    public final Object execute(TaskTransform work) {
        return null;
    }

    @Override
    public final Object enqueue(EventStore section) {
        return null;
    }

    public final void logDropped(long count, DropReason reason, String logSource) {
    }

    public static Long findContextId(SQLiteDatabase db, ContextInfo context) {
        return null;
    }

    // loadEvents
    public final ArrayList<PersistedEvent> d(SQLiteDatabase db, ContextInfo context, int limit) {
        return new ArrayList<>();
    }

    public final List<ContextInfo> loadActiveContexts() {
        return new ArrayList<>();
    }

    // toIdList
    public static String g(Iterable<?> ids) {
        return null;
    }
}
