/*
 * Finishes the cover fade-in of the swipe controller: if the controller still holds this animator,
 * it releases it, sets progress to 1 and marks the cover shown, then runs any reset that was
 * requested meanwhile.
 */
package app.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public final class TransitionAnimatorListener extends AnimatorListenerAdapter {
    public final ValueAnimator animator;
    public final SwipeBackController transition;

    public TransitionAnimatorListener(SwipeBackController transition, ValueAnimator animator) {
        super();
        this.transition = transition;
        this.animator = animator;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        SwipeBackController tc = transition;
        ValueAnimator a = animator;
        // An animator that was replaced or cleared on the controller ends without touching it.
        if (tc.animator == a) {
            tc.animator = null;
            tc.applyProgress(1f);
            tc.coverShown = true;
            // A reset requested while the animation was running happens now.
            if (tc.settled) {
                tc.reset();
            }
        }
    }
}
