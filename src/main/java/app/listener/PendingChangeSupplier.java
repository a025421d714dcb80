/*
 * Reports whether an UpdateInstaller run has been overtaken. It returns true once the installer is
 * cancelled or its generation differs from the value captured here, e.g. captured 3 while
 * generation is now 4.
 */
package app.listener;

import java.util.function.BooleanSupplier;

public final class PendingChangeSupplier implements BooleanSupplier {
    public final UpdateInstaller source;
    public final int expectedValue;

    public PendingChangeSupplier(UpdateInstaller source, int expectedValue) {
        this.source = source;
        this.expectedValue = expectedValue;
    }

    @Override
    public final boolean getAsBoolean() {
        return source.cancelled || expectedValue != source.generation;
    }
}
