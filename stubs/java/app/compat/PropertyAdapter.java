// Stand-in for androidx.core.view.ViewCompat.AccessibilityViewProperty: one accessibility property of a view.
package app.compat;

import android.view.View;

public abstract class PropertyAdapter {
    // tag key, value type, content-change type and the first API level with the framework member
    public int id;
    public Class type;
    public int flagC;
    public int flagB;

    /**
     * The argument is ignored here; the library's constructor sets these fields from its
     * arguments.
     */
    public PropertyAdapter(int kind) {
    }

    public abstract Object getValue(View view);

    public abstract void setValue(View view, Object value);

    public abstract boolean valuesDiffer(Object oldValue, Object newValue);
}
