// Stand-in for androidx.core.view.ViewCompat.Api28Impl: enabled = screen-reader focusable, text = pane title, checked = heading.
package app.compat;

import android.view.View;

public final class ViewFlags {
    public static Boolean getEnabled(View view) {
        return view.isScreenReaderFocusable();
    }

    public static void setEnabled(View view, Boolean value) {
        view.setScreenReaderFocusable(value != null && value);
    }

    public static CharSequence getText(View view) {
        return view.getAccessibilityPaneTitle();
    }

    public static void setText(View view, CharSequence value) {
        view.setAccessibilityPaneTitle(value);
    }

    public static Boolean getChecked(View view) {
        return view.isAccessibilityHeading();
    }

    public static void setChecked(View view, Boolean value) {
        view.setAccessibilityHeading(value != null && value);
    }
}
