// Stand-in for androidx.activity.OnBackPressedDispatcher: hands a back press to the newest enabled callback, else to the fallback.
package androidx.activity;

import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.n_2;

import state.StateOwner;

import java.util.ArrayDeque;
import java.util.Iterator;

public final class OnBackPressedDispatcher {
    public final Runnable fallback;
    public final ArrayDeque<OnBackPressedCallback> callbacks = new ArrayDeque<>();

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    // Adds a callback that stays until its owner is destroyed.
    public void a(StateOwner owner, OnBackPressedCallback callback) {
        LifecycleRegistry lifecycle = owner.getLifecycleRegistry();
        if (lifecycle.c == n_2.DESTROYED) {
            return;
        }
        // Added at once and kept while stopped; androidx adds it on start and drops it on stop.
        callbacks.add(callback);
        lifecycle.addObserver((source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                callbacks.remove(callback);
            }
        });
    }

    // A back press.
    public void c() {
        Iterator<OnBackPressedCallback> newestFirst = callbacks.descendingIterator();
        while (newestFirst.hasNext()) {
            OnBackPressedCallback callback = newestFirst.next();
            if (callback.enabled) {
                callback.handleOnBackPressed();
                return;
            }
        }
        fallback.run();
    }

    // From API 33 the system's back gesture reaches this dispatcher through the window.
    public void setOnBackInvokedDispatcher(OnBackInvokedDispatcher invoker) {
        invoker.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::c);
    }
}
