// Stands in for datatransport's SQLiteEventStore.Metadata: one event_metadata name and value.
package m1;

public final class g {
    public final String a;
    public final String b;

    public g(String name, String value) {
        this.a = name;
        this.b = value;
    }
}
