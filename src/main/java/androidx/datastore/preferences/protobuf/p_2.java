package androidx.datastore.preferences.protobuf;

// R8's record base for HistoryEntry, CookieBundle, KeyValue and ServerReply, with the app's
// outlined helpers.
public abstract class p_2 {
}
