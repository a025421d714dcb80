package app.compat;

import android.animation.ValueAnimator;

import app.listener.LoadingSpinner;
import app.listener.SplashView;

/**
 * R8-merged animator update listener; kind 1 drives the splash loop, kind 2 turns the spinner's
 * 1332 ms cycle into its arc.
 */
public final class SpinnerUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /** The arc grows from the shortest to the longest sweep and back within one cycle. */
    private static final float MIN_SWEEP = 24.0f;
    private static final float MAX_SWEEP = 270.0f;
    /** Time over which the spin takes over from the arc it started with. */
    private static final float BLEND_MILLIS = 300.0f;

    public final Object target;
    public final int kind;

    public SpinnerUpdateListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 1: {
                SplashView splash = (SplashView) target;
                // Progress keeps growing across the repeats, one unit per 1800 ms loop, so the
                // intro plays once and the dots keep pulsing. A restart after an interruption
                // begins at the finished state 2.
                float start = splash.skipIntro ? 2.0f : 0.0f;
                // For example, 2700 ms played of an 1800 ms loop gives 1.5.
                float elapsed = (float) animation.getCurrentPlayTime() / (float) animation.getDuration();
                splash.applyProgress(start + elapsed);
                return;
            }
            default: {
                LoadingSpinner spinner = (LoadingSpinner) target;
                long played = animation.getCurrentPlayTime();
                // At least 1, so the division below never divides by zero.
                long duration = Math.max(1L, animation.getDuration());
                // Integer division counts the finished cycles: 3000 ms played of 1332 gives 2.
                float cycle = (float) (played / duration);
                float t = animation.getAnimatedFraction();
                // First half: the head runs ahead and the arc grows. Second half: the tail
                // catches up and the arc shrinks. The whole arc also turns, so each cycle starts
                // where the last one ended.
                float grow = spinner.easing.getInterpolation(Math.min(1.0f, t * 2.0f));
                float shrink = spinner.easing.getInterpolation(Math.max(0.0f, t * 2.0f - 1.0f));
                float range = MAX_SWEEP - MIN_SWEEP;
                // With an easing that maps 0 to 0 and 1 to 1, t 0.5 gives grow 1 and shrink 0, so
                // the sweep is 270; at t 0 and t 1 it is 24.
                float sweep = MIN_SWEEP + range * (grow - shrink);
                float start = spinner.fromStartAngle + 216.0f * (cycle + t) + range * (cycle + shrink);
                // The spin blends in from the arc it started with, for example the arc a pull
                // left behind.
                spinner.fraction = Math.min(1.0f, played / BLEND_MILLIS);
                float fraction = spinner.fraction;
                // Only the spin's start is folded into 0 to 360; fromStartAngle is blended as it
                // stands.
                spinner.startAngle = (start % 360.0f) * fraction + spinner.fromStartAngle * (1.0f - fraction);
                spinner.sweepAngle = sweep * fraction + spinner.fromSweepAngle * (1.0f - fraction);
                spinner.invalidate();
                return;
            }
        }
    }
}
