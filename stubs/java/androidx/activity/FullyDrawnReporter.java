// Stand-in for androidx.activity.FullyDrawnReporter: whether the activity reported itself fully drawn.
package androidx.activity;

import kotlin.jvm.functions.Function0;

import java.util.concurrent.Executor;

/**
 * This stub has fields only; unlike androidx, it has no methods that count reporters or call
 * reportFullyDrawn.
 */
public final class FullyDrawnReporter {
    public final Executor executor;
    public final Function0 reportFullyDrawn;
    public final Object lock = new Object();
    public boolean reportedFullyDrawn;

    public FullyDrawnReporter(Executor executor, Function0 reportFullyDrawn) {
        this.executor = executor;
        this.reportFullyDrawn = reportFullyDrawn;
    }
}
