/*
 * Supplies System.nanoTime, a monotonic reading suited to measuring elapsed time.
 */
package app.listener;

import java.util.function.LongSupplier;

public final class NanoClock implements LongSupplier {
    @Override
    public final long getAsLong() {
        return System.nanoTime();
    }
}
