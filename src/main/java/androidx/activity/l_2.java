/*
 * Runs a task on the activity's next frame and watches draws until the activity reports fully
 * drawn or ten seconds pass. execute keeps one pending runnable and either invalidates the decor
 * view, when onDrawScheduled is true, or posts a k_2 case 0 to run it on the next animation frame.
 * onDraw also runs it, and once fully drawn is reported or the deadline passes, it clears
 * onDrawScheduled and posts this object so run removes it as a draw listener.
 */
package androidx.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import activities.ComponentActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Executor;

public final class l_2 implements ViewTreeObserver.OnDrawListener, Runnable, Executor {
    /**
     * Only one runnable is held: a second execute before it runs replaces the first.
     */
    public Runnable currentRunnable;
    public boolean onDrawScheduled;
    public final ComponentActivity e;
    public final long endWatchTimeMillis;

    public l_2(ComponentActivity e) {
        this.e = e;
        endWatchTimeMillis = SystemClock.uptimeMillis() + 10000;
    }

    @Override
    public final void execute(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        currentRunnable = runnable;
        View decorView = e.getWindow().getDecorView();
        Intrinsics.checkNotNullExpressionValue(decorView, "window.decorView");
        if (onDrawScheduled) {
            // invalidate is used only on the main thread; other threads use postInvalidate.
            if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                decorView.invalidate();
                return;
            }
            decorView.postInvalidate();
            return;
        }
        decorView.postOnAnimation(new k_2(0, this));
    }

    @Override
    public final void onDraw() {
        Runnable runnable = this.currentRunnable;
        if (runnable != null) {
            runnable.run();
            this.currentRunnable = null;
            FullyDrawnReporter reporter = (FullyDrawnReporter) e.fullyDrawnReporter.getValue();
            boolean reported;
            synchronized (reporter.lock) {
                reported = reporter.reportedFullyDrawn;
            }
            if (reported) {
                onDrawScheduled = false;
                e.getWindow().getDecorView().post(this);
                return;
            }
        } else if (SystemClock.uptimeMillis() > this.endWatchTimeMillis) {
            // Stop watching draws once the time limit has passed.
            onDrawScheduled = false;
            e.getWindow().getDecorView().post(this);
        }
    }

    @Override
    public final void run() {
        e.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
