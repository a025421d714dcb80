/*
 * Adapts three accessibility properties of a view to the PropertyAdapter get, set and compare
 * calls, with the member fixed at construction by viewMemberId.
 */
package app.compat;

import android.text.TextUtils;
import android.view.View;

/**
 * Reads and writes one view member chosen by viewMemberId: 0 screen-reader focusable, 1 pane
 * title, any other value accessibility heading.
 */
public final class ViewPropertyAdapter extends PropertyAdapter {
    public final int viewMemberId;

    public ViewPropertyAdapter(int id, Class type, int capabilityC, int capabilityB, int viewMemberId) {
        // The superclass gets 0; id, type and the two flags are then set on its inherited fields.
        super(0);
        this.viewMemberId = viewMemberId;
        this.id = id;
        this.type = type;
        this.flagC = capabilityC;
        this.flagB = capabilityB;
    }

    @Override
    public final Object getValue(View view) {
        switch (this.viewMemberId) {
            case 0:
                return view.isScreenReaderFocusable();
            case 1:
                return view.getAccessibilityPaneTitle();
            default:
                // Any id other than 0 or 1 falls through to heading, so an unknown id never
                // throws.
                return view.isAccessibilityHeading();
        }
    }

    @Override
    public final void setValue(View view, Object obj) {
        switch (this.viewMemberId) {
            case 0:
                // Casts follow the member: a Boolean for 0 and the default, a CharSequence for 1;
                // a wrong type throws ClassCastException and a null Boolean throws on unboxing.
                view.setScreenReaderFocusable((Boolean) obj);
                break;
            case 1:
                view.setAccessibilityPaneTitle((CharSequence) obj);
                break;
            default:
                view.setAccessibilityHeading((Boolean) obj);
                break;
        }
    }

    @Override
    public final boolean valuesDiffer(Object obj, Object obj2) {
        switch (this.viewMemberId) {
            case 1:
                // Pane titles compare by content and null-safely, so two equal strings held in
                // different objects do not differ.
                return !TextUtils.equals((CharSequence) obj, (CharSequence) obj2);
            default:
                // Null counts as false, so null and false do not differ, while null and true do.
                Boolean bool = (Boolean) obj;
                Boolean bool2 = (Boolean) obj2;
                return !((bool == null ? false : bool.booleanValue()) == (bool2 == null ? false : bool2.booleanValue()));
        }
    }
}
