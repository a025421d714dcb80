// Stands in for datatransport's SQLiteEventStore: events kept in SQLite until they are uploaded.
package app.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import app.encoding.Encoding;
import app.encoding.Priority;
import app.event.ContextInfo;
import app.listener.StoreTask;
import app.metrics.DropReason;
import app.priority.PriorityMapper;
import app.sync.EventStore;
import app.tasks.TaskTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class TaskQueue implements sources.TaskSource, m1.c_2 {
    public static final Encoding DEFAULT_ENCODING = new Encoding("proto");

    private final SQLiteOpenHelper schema;
    public final SizeLimits limits;
    public final Clock clock;
    // The app's package name, reported with the metrics.
    public final Supplier<String> idSupplier;

    public TaskQueue(SQLiteOpenHelper schema, SizeLimits limits, Clock clock, Supplier<String> idSupplier) {
        this.schema = schema;
        this.limits = limits;
        this.clock = clock;
        this.idSupplier = idSupplier;
    }

    public final SQLiteDatabase database() {
        return schema.getWritableDatabase();
    }

    // Runs the work in one transaction on the database.
    public final Object execute(TaskTransform work) {
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            Object result = work.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    // runCriticalSection
    @Override
    public final Object enqueue(EventStore section) {
        return execute(db -> section.storeEvent());
    }

    // Adds count to the events of logSource dropped for reason.
    public final void logDropped(long count, DropReason reason, String logSource) {
        execute(input -> {
            SQLiteDatabase db = (SQLiteDatabase) input;
            String[] key = {logSource, Integer.toString(reason.ordinal())};
            Cursor cursor = db.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", key);
            try {
                if (cursor.moveToNext()) {
                    db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
                            new Object[]{count, logSource, reason.ordinal()});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("log_source", logSource);
                    values.put("reason", reason.ordinal());
                    values.put("events_dropped_count", count);
                    db.insert("log_event_dropped", null, values);
                }
            } finally {
                cursor.close();
            }
            return null;
        });
    }

    // The transport_contexts row of a context, or null when it has none.
    public static Long findContextId(SQLiteDatabase db, ContextInfo context) {
        String where = "backend_name = ? AND priority = ? AND " + (context.extras != null ? "extras = ?" : "extras IS NULL");
        ArrayList<String> args = new ArrayList<>();
        args.add(context.backendName);
        args.add(Integer.toString(PriorityMapper.toInt(context.priority)));
        if (context.extras != null) {
            args.add(Base64.encodeToString(context.extras, 0));
        }
        Cursor cursor = db.query("transport_contexts", new String[]{"_id"}, where, args.toArray(new String[0]), null, null, null);
        try {
            return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    // loadEvents: up to limit events of one context, read by the first commit's loader (StoreTask kind 3).
    public final ArrayList<PersistedEvent> d(SQLiteDatabase db, ContextInfo context, int limit) {
        ArrayList<PersistedEvent> events = new ArrayList<>();
        Long contextId = findContextId(db, context);
        if (contextId == null) {
            return events;
        }
        Cursor cursor = db.query("events",
                new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"},
                "context_id = ?", new String[]{contextId.toString()}, null, null, null, Integer.toString(limit));
        try {
            new StoreTask(this, events, context, 3).apply(cursor);
        } finally {
            cursor.close();
        }
        return events;
    }

    // The contexts that have stored events.
    public final List<ContextInfo> loadActiveContexts() {
        return (List<ContextInfo>) execute(input -> {
            ArrayList<ContextInfo> contexts = new ArrayList<>();
            Cursor cursor = ((SQLiteDatabase) input).rawQuery(
                    "SELECT DISTINCT t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", null);
            try {
                while (cursor.moveToNext()) {
                    String extras = cursor.getString(2);
                    contexts.add(new ContextInfo(cursor.getString(0), extras == null ? null : Base64.decode(extras, 0),
                            Priority.values()[cursor.getInt(1)]));
                }
            } finally {
                cursor.close();
            }
            return contexts;
        });
    }

    // toIdList: "(1,2,3)"
    public static String g(Iterable<?> ids) {
        StringBuilder list = new StringBuilder("(");
        for (Object id : ids) {
            if (list.length() > 1) {
                list.append(',');
            }
            list.append(id);
        }
        return list.append(')').toString();
    }
}
