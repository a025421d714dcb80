// Stands in for Firebase's events Subscriber (subscribe and unsubscribe; the event class is the data-collection default change).
package x2;

public interface b_2 {
    void a(b0.i_2 handler);

    void b(b0.i_2 handler);
}
