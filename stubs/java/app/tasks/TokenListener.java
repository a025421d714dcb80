// Stands in for Play services' SuccessContinuation.
package app.tasks;

public interface TokenListener {
    k2.m_2 onToken(Object result);
}
