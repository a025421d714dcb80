// Stands in for Play services' Continuation.
package k2;

public interface a_2 {
    Object d(m_2 task);
}
