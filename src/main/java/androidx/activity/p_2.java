package androidx.activity;

// R8-merged Runnable: one class running unrelated lambdas by kind.
public final class p_2 implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;

    public p_2(int kind, Object first, Object second) {
        this.a = kind;
        this.b = first;
        this.c = second;
    }

    @Override
    public final void run() {
        switch (a) {
            // KINDS: 0 back-dispatcher hook (stand-ins), 1 switch/restore timeout (navigation),
            // 2 release policy result (update), 4 push token getter (push)
            default:
                break;
        }
    }
}
