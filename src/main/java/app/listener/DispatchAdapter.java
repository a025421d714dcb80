/*
 * Packs many small callbacks into one class, each casting first and second to the objects it
 * needs. b saves a download to a location the user picked, either by writing buffered bytes or by
 * starting a fetch that carries cookies. apply loads persisted events up to a size limit and
 * attaches their metadata rows. storeEvent deletes events by id or logs drop counts per backend. h
 * clears a pending push request, and d removes a named operation. a builds a keyed value or runs a
 * traced factory. Which method runs depends on the interface the caller uses; storeEvent and a
 * also branch on kind.
 */
package app.listener;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Trace;
import android.util.Log;
import android.webkit.CookieManager;

import app.encoding.Priority;
import app.event.ContextInfo;
import app.event.EventBuilder;
import app.metrics.DropReason;
import app.persistence.PersistedEvent;
import app.persistence.SizeLimits;
import app.persistence.TaskQueue;
import app.sync.EventStore;
import app.tasks.TaskTransform;
import com.syvirel.technician.MainActivity;
import com.syvirel.technician.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * One adapter serves several callback interfaces; kind picks the branch in storeEvent() and a(), and first
 * and second hold the objects each callback casts them to.
 */
public final class DispatchAdapter implements k2.d, c.b_2, k2.c_2, k2.a_2, o2.d, EventStore, TaskTransform {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchAdapter(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * The boolean parameter is ignored; this constructor differs from the other only in argument
     * order.
     */
    public DispatchAdapter(Object second, Object first, int kind, boolean unused) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    @Override
    public void b(Object result) {
        DownloadSession controller = (DownloadSession) second;
        MainActivity activity = (MainActivity) first;
        Uri uri = (Uri) result;
        MainActivity main = controller.activity;
        Executor ex = main.executor;
        String url = controller.pendingUrl;
        // The pending URL and buffer are taken and cleared before the null-URI check. A canceled
        // picker (null URI) therefore also discards them.
        controller.pendingUrl = null;
        byte[] bytes = controller.buffer;
        controller.buffer = null;
        if (uri == null) return;
        // Saving is refused when navigation has moved on since the download began, or when the
        // picked URI is not accepted.
        if (!activity.isNavigationCurrent(controller.navigationToken) || o4.b_2.acceptPickedUris(activity, new Uri[]{uri}, false) == null) {
            activity.showToast(R.string.download_failed);
            return;
        }
        // Buffered bytes take priority: when both bytes and a URL are set, only the bytes are
        // written and the URL is never fetched.
        if (bytes != null) {
            main.showToast(R.string.download_saving);
            ex.execute(new androidx.emoji2.text.j_2(controller, uri, bytes, 2));
        } else if (url != null) {
            main.showToast(R.string.download_saving);
            // The cookies WebView holds for the URL are read on this thread and passed to the
            // background task with the URL and target URI.
            String cookie = CookieManager.getInstance().getCookie(url);
            ex.execute(new DownloadTask(controller, url, cookie, uri));
        } else {
            activity.showToast(R.string.download_failed);
        }
    }

    @Override
    public Object apply(Object arg1) {
        TaskQueue queue = (TaskQueue) first;
        ContextInfo request = (ContextInfo) second;
        SQLiteDatabase database = (SQLiteDatabase) arg1;
        SizeLimits policy = queue.limits;
        // Events of the requested priority come first, up to the limit policy.b.
        ArrayList<PersistedEvent> events = queue.d(database, request, policy.b);
        // The remaining room is then filled from the other priorities in enum order, each time
        // using a copy of the request with only the priority changed. For example, with a limit of
        // 100 and 60 events found, the next priority may add at most 40. The loop stops once no
        // room is left.
        for (Priority priority : Priority.values()) {
            if (priority == request.priority) continue;
            int remaining = policy.b - events.size();
            if (remaining <= 0) break;
            androidx.biometric.e_2 builder = ContextInfo.a();
            builder.t(request.backendName);
            if (priority == null) {
                throw new NullPointerException("Null priority");
            }
            builder.e = priority;
            builder.d_2 = request.extras;
            events.addAll(queue.d(database, builder.a(), remaining));
        }
        HashMap<Long, Set<m1.g>> metadata = new HashMap<>();
        // Builds the id filter from the loaded events; for example, ids 4, 7 and 9 give event_id
        // IN (4,7,9).
        StringBuilder condition = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            condition.append(events.get(i).a);
            if (i < events.size() - 1) {
                condition.append(',');
            }
        }
        condition.append(')');
        String[] columns = {"event_id", "name", "value"};
        String where = condition.toString();
        Cursor cursor = database.query("event_metadata", columns, where, null, null, null, null);
        try {
            // Rows are grouped by event id, and each row's name and value go into that event's
            // set. The set is created the first time the id appears.
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                Set<m1.g> tags = metadata.get(eventId);
                if (tags == null) {
                    tags = new HashSet<>();
                    metadata.put(eventId, tags);
                }
                tags.add(new m1.g(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        ListIterator<PersistedEvent> iterator = events.listIterator();
        while (iterator.hasNext()) {
            PersistedEvent entry = iterator.next();
            long eventId = entry.a;
            // Events with no metadata rows are kept exactly as loaded.
            if (!metadata.containsKey(eventId)) continue;
            EventBuilder builder = entry.c.c();
            for (m1.g tag : metadata.get(eventId)) {
                builder.a(tag.a, tag.b);
            }
            // The entry is replaced in place through the iterator, so list order is kept. The
            // replacement is rebuilt from the old event with every metadata pair added.
            PersistedEvent replaced = new PersistedEvent(eventId, entry.b, builder.build());
            iterator.set(replaced);
        }
        return events;
    }

    @Override
    public Object storeEvent() {
        switch (kind) {
            case 6: {
                l1.j_2 historyChannel = (l1.j_2) first;
                Iterable<?> arg = (Iterable<?>) second;
                TaskQueue queue = (TaskQueue) historyChannel.c;
                // An empty id collection skips the delete, so no statement is compiled for zero
                // ids.
                boolean nonEmpty = arg.iterator().hasNext();
                if (!nonEmpty) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("DELETE FROM events WHERE _id in ");
                String clause = TaskQueue.g(arg);
                sb.append(clause);
                queue.database().compileStatement(sb.toString()).execute();
                break;
            }
            default: {
                l1.j_2 historyChannel = (l1.j_2) first;
                HashMap<String, Integer> arg = (HashMap<String, Integer>) second;
                for (Map.Entry entry : arg.entrySet()) {
                    // Each map entry pairs a backend name with a number of dropped events. Each
                    // count is logged under the invalid-payload drop reason.
                    long count = (long) (Integer) entry.getValue();
                    String backendName = (String) entry.getKey();
                    m1.c_2 queue = historyChannel.i;
                    DropReason invalidPayload = DropReason.INVALID_PAYLOD;
                    TaskQueue queueImpl = (TaskQueue) queue;
                    queueImpl.logDropped(count, invalidPayload, backendName);
                }
                break;
            }
        }
        return null;
    }

    @Override
    public void e(k2.m_2 arg) {
        ((g3.g) first).a((Intent) second);
    }

    @Override
    public void h(Exception e) {
        MainActivity main = (MainActivity) first;
        String requestId = (String) second;
        // Only a failure for the request id that is still pending clears it; a failure for any
        // other id is ignored.
        if (requestId.equals(main.pushRequestId)) {
            main.pushRequestId = "";
            Log.d("SyviRelPush", "TOKEN_UNAVAILABLE");
        }
    }


    @Override
    public Object d(k2.m_2 arg) {
        g3.j_2 manager = (g3.j_2) first;
        String operationName = (String) second;
        // The removal runs under the manager's lock, and the argument is returned unchanged as the
        // result.
        synchronized (manager) {
            ((m.b_2) manager.b).remove(operationName);
            return arg;
        }
    }

    @Override
    public Object a(g3.w_2 arg) {
        switch (kind) {
            // Kind 4 reads a value using the Context that the argument supplies and pairs it with
            // the key.
            case 4: {
                i3.d prefs = (i3.d) first;
                String key = (String) second;
                String value = prefs.c((Context) arg.b(Context.class));
                return new i3.a_2(key, value);
            }
            default: {
                o2.b_2 logger = (o2.b_2) first;
                String key = (String) second;
                try {
                    // Every other kind wraps the factory call in a trace section named by the key.
                    // The finally block ends the section even when the factory throws.
                    Trace.beginSection(key);
                    return logger.f.a(arg);
                } finally {
                    Trace.endSection();
                }
            }
        }
    }
}
