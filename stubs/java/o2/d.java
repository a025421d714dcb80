// Stands in for Firebase's ComponentFactory.
package o2;

public interface d {
    Object a(g3.w_2 container);
}
