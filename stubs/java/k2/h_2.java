// Stands in for Play services' TaskCompletionSource: the producer side of a k2.m_2 task.
package k2;

public final class h_2 {
    public final m_2 a = new m_2();

    public final void setResult(Object result) {
        if (!a.complete(result, null)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public final void setException(Exception error) {
        if (!a.complete(null, error)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public final boolean trySetResult(Object result) {
        return a.complete(result, null);
    }
}
