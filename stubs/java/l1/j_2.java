// Stands in for datatransport's Uploader: its event store and client health metrics store.
package l1;

public final class j_2 {
    public final Object c;
    public final m1.c_2 i;

    public j_2(Object eventStore, m1.c_2 metricsStore) {
        this.c = eventStore;
        this.i = metricsStore;
    }
}
