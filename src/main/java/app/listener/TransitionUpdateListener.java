/*
 * Passes each frame of the cover fade-in to the swipe controller as its progress, from 0 to 1.
 */
package app.listener;

import android.animation.ValueAnimator;

public final class TransitionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SwipeBackController transition;
    public final ValueAnimator animator;

    public TransitionUpdateListener(SwipeBackController transition, ValueAnimator animator) {
        this.transition = transition;
        this.animator = animator;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ValueAnimator a = animator;
        SwipeBackController tc = transition;
        // Frames from an animator the controller no longer holds are dropped, so a replaced fade
        // cannot overwrite the current progress.
        if (tc.animator == a) {
            tc.applyProgress((float) animation.getAnimatedValue());
        }
    }
}
