// Stands in for the Play services tasks library's internal completion listener, kept in its listener queue.
package tasks;

public interface TaskListener {
    void onComplete(k2.m_2 task);
}
