package anim;

import android.animation.ValueAnimator;

import app.listener.SplashView;

/**
 * R8-merged animator update listener; kind 1 drives the splash loop.
 */
public final class UpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;

    public UpdateListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            default: {
                SplashView splash = (SplashView) target;
                // Progress keeps growing across the repeats, one unit per 1800 ms loop, so the
                // intro plays once and the dots keep pulsing. A restart after an interruption
                // begins at the finished state 2.
                float start = splash.restartAnimation ? 2.0f : 0.0f;
                float elapsed = (float) animation.getCurrentPlayTime() / (float) animation.getDuration();
                splash.applyProgress(start + elapsed);
                return;
            }
        }
    }
}
