package b0;

// R8-merged lambda class: one class running unrelated lambdas by kind.
public final class i_2 {
    public final int a;

    public i_2(int kind) {
        this.a = kind;
    }
}
