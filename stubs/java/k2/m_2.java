// Stands in for Play services' Task (com.google.android.gms.tasks): one result or failure, told to listeners through their executors.
package k2;

import app.listener.WebViewStateController;
import app.persistence.DeviceRegistrar;

import java.util.concurrent.Executor;

public final class m_2 {
    private final Object lock = new Object();
    // The tasks library's listener queue, whose fragment the first commit holds (it locks on owner).
    private final WebViewStateController listeners = new WebViewStateController();
    private boolean complete;
    private Object result;
    private Exception exception;

    public m_2() {
        listeners.owner = lock;
    }

    // addOnSuccessListener
    public final m_2 c(Executor executor, DeviceRegistrar listener) {
        listeners.enqueue(new Listener(executor, listener, null));
        flushIfComplete();
        return this;
    }

    // addOnFailureListener
    public final m_2 b(Executor executor, d listener) {
        listeners.enqueue(new Listener(executor, null, listener));
        flushIfComplete();
        return this;
    }

    // Completes the task once; false when it was already complete.
    final boolean complete(Object value, Exception error) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = error;
        }
        listeners.drainQueue(this);
        return true;
    }

    private void flushIfComplete() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        listeners.drainQueue(this);
    }

    // A queued success or failure listener, run on its executor once the task is complete.
    private static final class Listener implements tasks.TaskListener {
        private final Executor executor;
        private final DeviceRegistrar success;
        private final d failure;

        Listener(Executor executor, DeviceRegistrar success, d failure) {
            this.executor = executor;
            this.success = success;
            this.failure = failure;
        }

        @Override
        public void onComplete(m_2 task) {
            Object value;
            Exception error;
            synchronized (task.lock) {
                value = task.result;
                error = task.exception;
            }
            if (error == null && success != null) {
                executor.execute(() -> success.registerDevice(value));
            } else if (error != null && failure != null) {
                executor.execute(() -> failure.h(error));
            }
        }
    }
}
