// Stands in for Play services' OnCompleteListener.
package k2;

public interface c_2 {
    void e(m_2 task);
}
