// Stands in for Play services' OnFailureListener.
package k2;

public interface d {
    void h(Exception e);
}
