// Stand-in for the R8-merged lifecycle observer of androidx.activity; kind 2 opens and closes the saved-state registry's saving window.
package androidx.activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import store.StateRegistry;

public final class e_2 implements LifecycleEventObserver {
    public final int a;
    public final Object b;

    public e_2(int kind, Object target) {
        a = kind;
        b = target;
    }

    @Override
    public void onStateChanged(Object source, Lifecycle.Event event) {
        switch (a) {
            case 2:
                if (event == Lifecycle.Event.ON_START) {
                    ((StateRegistry) b).allowingSavingState = true;
                } else if (event == Lifecycle.Event.ON_STOP) {
                    ((StateRegistry) b).allowingSavingState = false;
                }
                break;
            default:
                break;
        }
    }
}
