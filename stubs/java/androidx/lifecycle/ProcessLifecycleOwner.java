// Stand-in for androidx.lifecycle.ProcessLifecycleOwner: the counters its delayed pause/stop reads.
package androidx.lifecycle;

public final class ProcessLifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final LifecycleRegistry registry = new LifecycleRegistry(this);
}
