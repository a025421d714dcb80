// Stand-in for ViewPropertyAnimatorCompat's listener adapter: passes the animation's events on.
package app.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ListenerBridge extends AnimatorListenerAdapter {
    public final AnimatorListener listener;

    // The app's listener takes no view, so the view is not kept.
    public ListenerBridge(AnimatorListener listener, View view) {
        this.listener = listener;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        listener.onAnimationCancel();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.onAnimationEnd();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listener.onAnimationStart();
    }
}
