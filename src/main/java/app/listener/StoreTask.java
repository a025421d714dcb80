/*
 * Gathers several unrelated callbacks in one class. first, second and third carry each callback's
 * inputs, and their types depend on the interface called and, for apply, on kind. onToken saves a
 * fresh messaging token and broadcasts it when it differs from the stored record. apply works
 * against the event database: kind 3 reads events from a cursor, kind 4 inserts one event, and any
 * other kind builds a metrics snapshot. storeEvent runs a kind 4 task on the queue, then asks the
 * backend to send. registerDevice hands a push token to the loaded page.
 */
package app.listener;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.syvirel.technician.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import support.EmojiLoadCallback;
import app.dispatch.Dispatcher;
import app.encoding.Encoding;
import app.encoding.Priority;
import app.event.ContextInfo;
import app.event.EventBuilder;
import app.event.EventData;
import app.event.EventPayload;
import app.messaging.Broadcaster;
import app.messaging.MetricsBuilder;
import app.messaging.TokenRecord;
import app.metrics.DropReason;
import app.metrics.EventDrop;
import app.metrics.EventGroup;
import app.metrics.GlobalState;
import app.metrics.MetricsSnapshot;
import app.metrics.StorageLimits;
import app.metrics.StorageStats;
import app.persistence.DeviceRegistrar;
import app.persistence.PersistedEvent;
import app.persistence.SizeLimits;
import app.persistence.TaskQueue;
import app.priority.PriorityMapper;
import app.store.TokenStore;
import app.sync.EventStore;
import app.tasks.TaskTransform;
import app.tasks.TokenListener;
import app.util.FileChooserUtils;

public final class StoreTask implements TokenListener, TaskTransform, EventStore, DeviceRegistrar {
    /**
     * Each method casts these fields to the types it expects, so a StoreTask built for one use
     * fails with a ClassCastException if called through another.
     */
    public final Object second;
    public final Object first;
    /**
     * Selects the branch of apply: 3, 4 or anything else; the other methods ignore it.
     */
    public final int kind;
    public final Object third;

    public StoreTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public k2.m_2 onToken(Object obj) {
        // Here first is the messaging instance, second the string placed inside the preference
        // key, and third the previously stored token record, which may be null.
        FirebaseMessaging messaging = (FirebaseMessaging) this.first;
        String str = (String) this.second;
        TokenRecord storeToken = (TokenRecord) this.third;
        String token = (String) obj;
        TokenStore tokenStore = FirebaseMessaging.c(messaging.b);
        l2.g appInfo = messaging.a;
        appInfo.a();
        // The default app uses an empty scope and any other app uses its display name, so tokens
        // of different apps land under separate keys.
        String scope = "[DEFAULT]".equals(appInfo.name) ? "" : appInfo.displayName();
        String installationId = messaging.h.g();

        // Writing under the store's lock keeps concurrent saves from interleaving; commit writes
        // synchronously, before the broadcast check below.
        synchronized (tokenStore) {
            // A null result from TokenRecord.create skips the write, but the broadcast check still
            // runs.
            String encrypted = TokenRecord.create(token, installationId, System.currentTimeMillis());
            if (encrypted != null) {
                SharedPreferences.Editor editor = tokenStore.prefs.edit();
                // Key shape is scope|T|second|*, for example |T|x|* for the default app when
                // second is x.
                editor.putString(scope + "|T|" + str + "|*", encrypted);
                editor.commit();
            }
        }
        // Broadcasts only when no record existed or the token changed; an app other than the
        // default never broadcasts here.
        if (storeToken == null || !token.equals(storeToken.token)) {
            l2.g info2 = messaging.a;
            info2.a();
            if ("[DEFAULT]".equals(info2.name)) {
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    info2.a();
                    Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + info2.name);
                }
                // The intent carries the token under the token extra and is sent by a Broadcaster
                // built from the messaging context.
                Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
                intent.putExtra("token", token);
                Broadcaster comp = new Broadcaster(messaging.b);
                comp.send(intent);
            }
        }
        // Returns an already completed result holding the token.
        return EmojiLoadCallback.complete(token);
    }

    @Override
    public Object apply(Object o) {
        int kind = this.kind;
        DropReason cacheFull = DropReason.CACHE_FULL;
        Object third = this.third;
        Object second = this.second;
        // first is the TaskQueue for every kind; second, third and the argument o differ per kind.
        TaskQueue taskQueue = (TaskQueue) this.first;

        switch (kind) {
            case 3: {
                // Reads stored events of one transport context into the given list.
                ArrayList list = (ArrayList) second;
                ContextInfo contextId = (ContextInfo) third;
                Cursor cursor = (Cursor) o;
                // Columns read: 0 id, 1 transport name, 2 timestamp, 3 uptime, 4 encoding, 5
                // inline payload, 6 code, 7 inline flag.
                while (cursor.moveToNext()) {
                    long number = cursor.getLong(0);
                    // A nonzero flag means the whole payload sits in column 5; otherwise it is
                    // rebuilt from event_payloads rows.
                    boolean inlinePayload = cursor.getInt(7) != 0;
                    EventBuilder eventBuilder = new EventBuilder();
                    eventBuilder.metadata = new HashMap<>();
                    String name = cursor.getString(1);
                    // A null transport name throws before later rows are read, leaving the events
                    // already added in the list.
                    if (name != null) {
                        eventBuilder.transportName = name;
                        eventBuilder.timestamp = cursor.getLong(2);
                        eventBuilder.uptime = cursor.getLong(3);
                        if (inlinePayload) {
                            String encodingName = cursor.getString(4);
                            // A null encoding column falls back to the queue's default encoding.
                            Encoding encoding = encodingName == null ? TaskQueue.DEFAULT_ENCODING : new Encoding(encodingName);
                            byte[] blob = cursor.getBlob(5);
                            eventBuilder.payload = new EventPayload(encoding, blob);
                        } else {
                            String encodingName = cursor.getString(4);
                            Encoding encoding = encodingName == null ? TaskQueue.DEFAULT_ENCODING : new Encoding(encodingName);
                            // Parts are ordered by sequence_num, so joining them restores the
                            // original byte order.
                            Cursor partsCursor = taskQueue.database().query(
                                    "event_payloads",
                                    new String[]{"bytes"},
                                    "event_id = ?",
                                    new String[]{String.valueOf(number)},
                                    null,
                                    null,
                                    "sequence_num");
                            byte[] payloadBytes;

                            try {
                                // Two passes: gather the parts while summing their lengths, then
                                // copy each into one array; parts of 3 and 2 bytes give a 5-byte
                                // payload with the second part at offset 3.
                                ArrayList parts = new ArrayList<>();
                                int totalLength = 0;
                                while (partsCursor.moveToNext()) {
                                    byte[] blob = partsCursor.getBlob(0);
                                    parts.add(blob);
                                    totalLength += blob.length;
                                }
                                payloadBytes = new byte[totalLength];
                                int offset = 0;
                                for (int index = 0; index < parts.size(); index++) {
                                    byte[] part = (byte[]) parts.get(index);
                                    System.arraycopy(part, 0, payloadBytes, offset, part.length);
                                    offset += part.length;
                                }
                            } finally {
                                // The finally closes the parts cursor even when reading or copying
                                // throws.
                                partsCursor.close();
                            }
                            eventBuilder.payload = new EventPayload(encoding, payloadBytes);
                        }
                        // Code is optional; a NULL column leaves the builder's code unset.
                        if (!cursor.isNull(6)) {
                            eventBuilder.code = cursor.getInt(6);
                        }
                        EventData eventObj = eventBuilder.build();
                        PersistedEvent persistedEvent = new PersistedEvent(number, contextId, eventObj);
                        list.add(persistedEvent);
                    } else {
                        throw new NullPointerException("Null transportName");
                    }
                }
                // Results go into the list passed as second, so nothing is returned.
                return null;
            }
            case 4: {
                // Stores one event; payloads larger than the blob limit are split into event_payloads rows.
                EventData eventData = (EventData) second;
                EventPayload payload = eventData.payload;
                String transportName = eventData.transportName;
                ContextInfo contextInfo = (ContextInfo) third;
                SQLiteDatabase database = (SQLiteDatabase) o;
                Integer zero = 0;
                // Database size is page count times page size; for example 1000 pages of 4096
                // bytes is 4,096,000 bytes.
                long pageCount = taskQueue.database().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long currentSize = taskQueue.database().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                SizeLimits limits = taskQueue.limits;
                Long result;
                // At or above the storage limit the event is not stored: a CACHE_FULL drop is
                // logged for its transport name and -1 is returned in place of a row id.
                if (currentSize >= limits.maxStorageBytes) {
                    taskQueue.logDropped(1L, cacheFull, transportName);
                    result = -1L;
                } else {
                    // Reuses the matching context row when there is one; otherwise inserts a row
                    // with next_request_ms 0, the priority as an int, and extras as Base64 text.
                    Long existingId = TaskQueue.findContextId(database, contextInfo);
                    long contextId;
                    if (existingId != null) {
                        contextId = existingId;
                    } else {
                        ContentValues contextValues = new ContentValues();
                        contextValues.put("backend_name", contextInfo.backendName);
                        contextValues.put("priority", Integer.valueOf(PriorityMapper.toInt(contextInfo.priority)));
                        contextValues.put("next_request_ms", zero);
                        byte[] extras = contextInfo.extras;
                        if (extras != null) {
                            // Flag 0 is Base64.DEFAULT, which wraps long output with line breaks.
                            contextValues.put("extras", Base64.encodeToString(extras, 0));
                        }
                        contextId = database.insert("transport_contexts", null, contextValues);
                    }
                    int maxBlobBytes = limits.maxBlobBytes;
                    byte[] bytes = payload.bytes;
                    boolean inline;
                    // Payloads up to maxBlobBytes inclusive stay inline in the events row; larger
                    // ones leave an empty payload there and are split below.
                    if (bytes.length <= maxBlobBytes) {
                        inline = true;
                    } else {
                        inline = false;
                    }
                    ContentValues eventValues = new ContentValues();
                    eventValues.put("context_id", Long.valueOf(contextId));
                    eventValues.put("transport_name", transportName);
                    eventValues.put("timestamp_ms", Long.valueOf(eventData.timestamp));
                    eventValues.put("uptime_ms", Long.valueOf(eventData.uptime));
                    eventValues.put("payload_encoding", payload.encoding.name);
                    eventValues.put("code", eventData.code);
                    eventValues.put("num_attempts", zero);
                    eventValues.put("inline", Boolean.valueOf(inline));
                    eventValues.put("payload", inline ? bytes : new byte[0]);
                    long eventId = database.insert("events", null, eventValues);
                    if (!inline) {
                        // Chunk count rounds up: 2500 bytes with a 1000-byte limit gives parts 1
                        // to 3 holding 1000, 1000 and 500 bytes, since each slice ends at the
                        // smaller of part times the limit and the length.
                        int partCount = (int) Math.ceil((double) bytes.length / maxBlobBytes);
                        for (int part = 1; part <= partCount; part++) {
                            byte[] partSlice = Arrays.copyOfRange(bytes, (part - 1) * maxBlobBytes, Math.min(part * maxBlobBytes, bytes.length));
                            ContentValues partValues = new ContentValues();
                            partValues.put("event_id", Long.valueOf(eventId));
                            partValues.put("sequence_num", Integer.valueOf(part));
                            partValues.put("bytes", partSlice);
                            database.insert("event_payloads", null, partValues);
                        }
                    }
                    // Each metadata pair becomes its own event_metadata row tied to the new event
                    // id.
                    for (Iterator it = Collections.unmodifiableMap(eventData.metadata).entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry kvPair = (Map.Entry) it.next();
                        ContentValues cv = new ContentValues();
                        cv.put("event_id", Long.valueOf(eventId));
                        cv.put("name", (String) kvPair.getKey());
                        cv.put("value", (String) kvPair.getValue());
                        database.insert("event_metadata", null, cv);
                    }
                    // The new events row id is the result.
                    result = eventId;
                }
                return result;
            }
            default: {
                // Builds the metrics snapshot from the dropped-event counts.
                HashMap map = (HashMap) second;
                MetricsBuilder metricsBuilder = (MetricsBuilder) third;
                ArrayList entries = (ArrayList) metricsBuilder.entries;
                Cursor cursor = (Cursor) o;
                while (cursor.moveToNext()) {
                    String logSource = cursor.getString(0);
                    int reasonCode = cursor.getInt(1);
                    DropReason reason = DropReason.REASON_UNKNOWN;
                    // Codes 1 to 6 map to known reasons and 0 stays REASON_UNKNOWN; any other code
                    // logs a warning and is also treated as unknown.
                    if (reasonCode != 0) {
                        if (reasonCode == 1) {
                            reason = DropReason.MESSAGE_TOO_OLD;
                        } else if (reasonCode == 2) {
                            reason = cacheFull;
                        } else if (reasonCode == 3) {
                            reason = DropReason.PAYLOAD_TOO_BIG;
                        } else if (reasonCode == 4) {
                            reason = DropReason.MAX_RETRIES_REACHED;
                        } else if (reasonCode == 5) {
                            reason = DropReason.INVALID_PAYLOD;
                        } else if (reasonCode == 6) {
                            reason = DropReason.SERVER_ERROR;
                        } else {
                            FileChooserUtils.warn("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", reasonCode);
                        }
                    }
                    long count = cursor.getLong(2);
                    // The first row for a source creates its list and later rows append to it in
                    // cursor order.
                    if (!map.containsKey(logSource)) {
                        map.put(logSource, new ArrayList<>());
                    }
                    ((List) map.get(logSource)).add(new EventDrop(count, reason));
                }
                // Each source becomes one group with a read-only view of its drops; group order
                // follows HashMap iteration, not the cursor.
                for (Map.Entry kvPair : (Set<Map.Entry>) map.entrySet()) {
                    String key = (String) kvPair.getKey();
                    List drops = Collections.unmodifiableList((List) kvPair.getValue());
                    entries.add(new EventGroup(key, drops));
                }
                long timestamp = taskQueue.clock.now();
                SQLiteDatabase database = taskQueue.database();
                // The last upload time is read inside a transaction; getLong needs
                // global_log_event_state to hold a row.
                database.beginTransaction();
                GlobalState state;
                try {
                    Cursor stateCursor = database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]);
                    try {
                        stateCursor.moveToNext();
                        long lastUpload = stateCursor.getLong(0);
                        // The reported window runs from the last metrics upload to now.
                        state = new GlobalState(lastUpload, timestamp);
                    } finally {
                        stateCursor.close();
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                metricsBuilder.state = state;
                long pageCount = taskQueue.database().compileStatement("PRAGMA page_count").simpleQueryForLong();
                // Current size is measured as in kind 4; capacity comes from SizeLimits.DEFAULT.
                long currentSize = taskQueue.database().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                long capacity = SizeLimits.DEFAULT.maxStorageBytes;
                StorageStats storageStats = new StorageStats(currentSize, capacity);
                metricsBuilder.limits = new StorageLimits(storageStats);
                // The version string comes from the queue's id supplier.
                metricsBuilder.version = taskQueue.idSupplier.get();
                // The snapshot gets a read-only view of the collected groups.
                return new MetricsSnapshot((GlobalState) metricsBuilder.state, Collections.unmodifiableList(entries), (StorageLimits) metricsBuilder.limits, (String) metricsBuilder.version);
            }
        }
    }

    @Override
    public Object storeEvent() {
        // first is the dispatcher, second the transport context and third the event.
        Dispatcher ctx = (Dispatcher) this.first;
        ContextInfo contextInfo = (ContextInfo) this.second;
        EventData eventData = (EventData) this.third;

        TaskQueue store = (TaskQueue) ctx.queue;
        Priority priority = contextInfo.priority;
        String transportName = eventData.transportName;
        String destination = contextInfo.backendName;

        String logTag = "TRuntime." + "SQLiteEventStore";
        // Level 3 is Log.DEBUG, so the line is written only when debug logging is on for this tag.
        if (Log.isLoggable(logTag, 3)) {
            Log.d(logTag, "Storing event with priority=" + priority + ", name=" + transportName + " for destination " + destination);
        }

        ((Long) store.execute(new StoreTask(store, eventData, contextInfo, 4))).longValue();

        // Runs after the kind 4 insert on the queue has returned, so the event is stored before
        // the backend is called for this context.
        ctx.backend.send(contextInfo, 1, false);
        return null;
    }

    @Override
    public void registerDevice(Object obj) {
        // first is the activity, second the request id and third the origin the request came from;
        // the argument is the push token.
        MainActivity activity = (MainActivity) first;
        String requestId = (String) second;
        String origin = (String) third;
        String token = (String) obj;

        // A reply to any request other than the current one is ignored and leaves pushRequestId as
        // it is.
        if (!requestId.equals(activity.pushRequestId)) {
            return;
        }
        // The token reaches the page only if the user is authenticated, push is on both in the
        // activity and in preferences, the WebView exists and is active, navigation still matches
        // the push request, and the origin shares the page's host; otherwise the request is
        // dropped by clearing pushRequestId.
        if (activity.authenticated && activity.pushEnabled) {
            SharedPreferences appPrefsStore = (SharedPreferences) activity.preferences.hostStore;
            if (appPrefsStore.getBoolean("push_enabled", false) && activity.webView != null && activity.isPageActive(activity.webView)
                    && activity.navigationState.matchesToken(activity.pushNavigationId)
                    && WorkspaceHosts.sameHost(origin, activity.webView.getUrl())) {
                StringBuilder script = new StringBuilder("window.syvirelRegisterDevice?.(");
                String installation = appPrefsStore.getString("installation", null);
                // The installation id is created once and saved, so later calls reuse it.
                if (installation == null) {
                    byte[] randomBytes = new byte[32];
                    new SecureRandom().nextBytes(randomBytes);
                    StringBuilder hex = new StringBuilder();
                    // Produces 64 lowercase hex characters; masking with 0xff turns a byte of -1
                    // into ff rather than a sign-extended value.
                    for (int index = 0; index < 32; index++) {
                        hex.append(String.format("%02x", Integer.valueOf(randomBytes[index] & 0xff)));
                    }
                    installation = hex.toString();
                    appPrefsStore.edit().putString("installation", installation).apply();
                }
                // Every argument is JSON-quoted into a valid string literal, and the optional call
                // syntax means nothing runs if the page has not defined the function.
                activity.runScript(script.append(JSONObject.quote(installation)).append(",").append(JSONObject.quote(token))
                        .append(",").append(JSONObject.quote(requestId)).append(")").toString());
                return;
            }
        }
        // Clearing the id makes any later reply to this request be ignored.
        activity.pushRequestId = "";
    }
}
