// Stands in for Firebase's Component: a named factory.
package o2;

public final class b_2 {
    public final String a;
    public final d f;

    public b_2(String name, d factory) {
        this.a = name;
        this.f = factory;
    }
}
