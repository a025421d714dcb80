// Stands in for Firebase's ComponentContainer.
package g3;

public interface w_2 {
    Object b(Class type);
}
