package b0;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * R8-merged lambda class: one class running unrelated lambdas by kind. Kind 9 is Firebase
 * AutoInit's data-collection-default handler (b0.o_2), only subscribed and unsubscribed: nothing
 * here publishes that change.
 */
public final class i_2 implements View.OnApplyWindowInsetsListener {
    /**
     * The insets code never reads a, so any instance set as a listener pads its view.
     */
    public final int a;

    public i_2(int kind) {
        this.a = kind;
    }

    /**
     * Kind 7, the root's insets: the content is kept clear of the system bars, the display
     * cutout and the keyboard, and the root's background shows behind the bars.
     */
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // From API 30 the bars, cutout and keyboard are read as one union, so the padding covers
        // the largest of them on each side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars()
                    | WindowInsets.Type.displayCutout() | WindowInsets.Type.ime());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            // Consumed, so child views get no insets and are not padded a second time.
            return WindowInsets.CONSUMED;
        }
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        return insets.consumeSystemWindowInsets();
    }
}
