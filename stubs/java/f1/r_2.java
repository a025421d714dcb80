// Stands in for Play services' main-thread executor (TaskExecutors.MAIN_THREAD): posts to the main looper.
package f1;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class r_2 implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void execute(Runnable command) {
        handler.post(command);
    }
}
