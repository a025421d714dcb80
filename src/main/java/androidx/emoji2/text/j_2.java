package androidx.emoji2.text;

// R8-merged Runnable: one class running unrelated lambdas by kind.
public final class j_2 implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;
    public final Object d;

    public j_2(Object first, Object second, Object third, int kind) {
        this.a = kind;
        this.b = first;
        this.c = second;
        this.d = third;
    }

    @Override
    public final void run() {
        switch (a) {
            // KINDS: 1 load after the host check (navigation), 2 write downloadBlob bytes (download)
            default:
                break;
        }
    }
}
