package b0;

// R8-merged lambda class: one class running unrelated lambdas by kind.
public final class i_2 implements android.view.View.OnApplyWindowInsetsListener {
    public final int a;

    public i_2(int kind) {
        this.a = kind;
    }

    // Kind 9 is Firebase AutoInit's data-collection-default handler (b0.o_2), only subscribed
    // and unsubscribed: nothing here publishes that change.

    // Kind 7, the root's insets: the content is kept clear of the system bars, the display
    // cutout and the keyboard, and the root's background shows behind the bars.
    @Override
    public final android.view.WindowInsets onApplyWindowInsets(android.view.View view, android.view.WindowInsets insets) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            android.graphics.Insets bars = insets.getInsets(android.view.WindowInsets.Type.systemBars()
                    | android.view.WindowInsets.Type.displayCutout() | android.view.WindowInsets.Type.ime());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return android.view.WindowInsets.CONSUMED;
        }
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        return insets.consumeSystemWindowInsets();
    }
}
