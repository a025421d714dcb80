/*
 * Forwards alpha, translation, duration, listener and cancel calls to a view's property animator
 * while holding the view only weakly, so the wrapper never keeps it alive. Each method reads the
 * reference afresh and does nothing once the view is gone; settings build up on the one animator
 * that View.animate() returns for that view.
 */
package app.compat;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewAnimatorWrapper {
    public final WeakReference<View> viewRef;

    public ViewAnimatorWrapper(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    public final void setAlpha(float alpha) {
        View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        view.animate().alpha(alpha);
    }

    public final void cancel() {
        View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        view.animate().cancel();
    }

    public final void setDuration(long durationMs) {
        View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        view.animate().setDuration(durationMs);
    }

    public final void setListener(final AnimatorListener listener) {
        View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        if (listener != null) {
            // The bridge gets both the listener and the view; a null listener instead removes any
            // listener set earlier.
            view.animate().setListener(new ListenerBridge(listener, view));
        } else {
            view.animate().setListener(null);
        }
    }

    public final void setTranslationY(float translationY) {
        View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        view.animate().translationY(translationY);
    }
}
