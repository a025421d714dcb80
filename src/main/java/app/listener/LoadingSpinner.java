/*
 * Draws a circular loading indicator: an oval background with a stroked arc, plus an optional
 * filled arrow head at the arc's end. A repeating ValueAnimator drives the spin through a
 * SpinnerUpdateListener. updateAnimation starts or cancels that animator from shared flags, which
 * the attach, window-visibility and aggregated-visibility callbacks keep current. hide and retract
 * share one path that stops the spin. When animation is allowed, it then runs a 150 ms
 * fade-and-shrink or slide-and-fade with an end action. Otherwise it calls reset at once, which
 * returns every flag and transform to the hidden defaults.
 */
package app.listener;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.activity.k_2;
import app.compat.SpinnerUpdateListener;
import com.syvirel.technician.R;

public final class LoadingSpinner extends View {
    /**
     * One pass of the spin animator in milliseconds; the animator repeats it until cancelled.
     */
    private static final long ROTATION_DURATION_MILLIS = 1332;
    /**
     * Scales the arrow head: at 0 or below it is not drawn, otherwise onDraw multiplies the 4 dp
     * head size by it.
     */
    public float chevronProgress;
    public final RectF arcBounds = new RectF();
    /**
     * Must be true for updateAnimation to run the spin; reset clears it.
     */
    public boolean active;
    public final ValueAnimator spinAnimator;
    public float spinnerAlpha;
    public float spinnerScale;
    public final Paint strokePaint;
    public float sweepAngle;
    public float startAngle;
    /**
     * Set while a hide or retract animation runs, so a second call returns early; reset clears it.
     */
    public boolean hiding;
    public final PathInterpolator easing;
    public final Path chevronPath = new Path();
    /**
     * When true, canAnimate is false, so the spin never starts and hiding resets at once.
     */
    public boolean reduceMotion;
    public final GradientDrawable backgroundDrawable;
    public boolean showChevron;
    /**
     * These two mirror the aggregated and window visibility callbacks; both start true so they
     * don't block updateAnimation before the first callback arrives.
     */
    public boolean visibleToUser;
    public boolean windowVisible;
    // Cleared when the spinner is shown without a pull owning it.
    public boolean triggered;
    // The arc a spin starts from, and how far the spin has taken over from it (0 to 1).
    public float fromStartAngle;
    public float fromSweepAngle;
    public float fraction;

    /**
     * Starts with a 12 degree arc beginning at the top (-90 degrees) and the view GONE, so nothing
     * shows until a caller makes it visible.
     */
    public LoadingSpinner(Context context) {
        super(context);
        startAngle = -90.0f;
        sweepAngle = 12.0f;
        visibleToUser = true;
        windowVisible = true;
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(context.getColor(R.color.shell_brand));
        // Stroke width is 2.5 dp converted to pixels with the current display density.
        strokePaint.setStrokeWidth(dpToPx(2.5f));
        strokePaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.OVAL);
        backgroundDrawable.setColor(context.getColor(R.color.refresh_surface));
        setBackground(backgroundDrawable);
        setElevation(dpToPx(2.0f));
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        setVisibility(GONE);
        // Runs from 0 to 1 linearly over each 1332 ms pass and repeats without end; every frame
        // goes to the SpinnerUpdateListener.
        spinAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        spinAnimator.setDuration(ROTATION_DURATION_MILLIS);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(new SpinnerUpdateListener(this, 2));
        // A cubic-bezier curve with control points (0.4, 0) and (0.2, 1); this class builds it but
        // does not apply it itself.
        easing = new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f);
    }

    /**
     * Animation is allowed when reduced motion is off and the system animator setting is on; both
     * hide paths and updateAnimation consult this.
     */
    public final boolean canAnimate() {
        return !reduceMotion && ValueAnimator.areAnimatorsEnabled();
    }

    /**
     * Multiplies by the display density; for example 2.5 dp at density 3.0 gives 7.5 px.
     */
    public final float dpToPx(float dp) {
        return dp * this.getResources().getDisplayMetrics().density;
    }

    public final void hide() {
        hide(false);
    }

    /**
     * The steps of hide and retract, which differ only in the properties animated.
     */
    private void hide(boolean retract) {
        // Returns when the view is not VISIBLE or a hide is already running, so repeated calls
        // don't restart the animation.
        if (getVisibility() != VISIBLE || hiding) {
            return;
        }
        hiding = true;
        // Stops the spin and any running view animation, and drops its end action, before the new
        // animation starts.
        spinAnimator.cancel();
        animate().withEndAction(null).cancel();
        if (canAnimate()) {
            // -112 dp is the offset of a pull at distance 0, above the top edge.
            (retract ? animate().translationY(dpToPx(-112.0f)).alpha(0.0f) : animate().alpha(0.0f).scaleX(0.65f).scaleY(0.65f))
                    .setDuration(150)
                    .setInterpolator(new DecelerateInterpolator())
                    .withEndAction(new k_2(9, this))
                    .start();
        } else {
            // With animation off, jumps straight to the hidden reset state.
            reset();
        }
    }

    /**
     * Starts the spin from the arc set in fromStartAngle and fromSweepAngle; active must already
     * be set.
     */
    public final void startSpinning() {
        // Cancelling first makes the spin begin again from value 0; updateAnimation then starts it
        // only if every visibility condition holds.
        spinAnimator.cancel();
        updateAnimation();
    }

    /**
     * A pull that ends without a refresh: the indicator moves back up out of sight and fades, then
     * resets. Like hide, it does nothing unless visible and not already hiding.
     */
    public final void retract() {
        hide(true);
    }

    /**
     * Returns to the initial hidden state: flags off, animations stopped, view GONE, and alpha,
     * scale and translation restored, so the next show starts from defaults.
     */
    public final void reset() {
        showChevron = false;
        active = false;
        hiding = false;
        spinAnimator.cancel();
        animate().withEndAction(null).cancel();
        setVisibility(GONE);
        setAlpha(1.0f);
        setScaleX(1.0f);
        setScaleY(1.0f);
        setTranslationY(0.0f);
    }

    public final void updateAnimation() {
        // Every condition must hold; losing any one cancels the spin, so a hidden, detached or
        // motion-reduced spinner does not animate.
        boolean shouldAnimate = active && visibleToUser && windowVisible && isAttachedToWindow() && isShown()
                && getWindowVisibility() == View.VISIBLE && canAnimate();

        if (shouldAnimate) {
            // The isStarted check keeps a running animator from being restarted, which would jump
            // it back to 0.
            if (!spinAnimator.isStarted()) {
                spinAnimator.start();
            }
        } else {
            spinAnimator.cancel();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Resets before super so detaching leaves no running animator or pending end action.
        reset();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rectF;
        Path path;
        float radius;
        // The arc sits on a 9 dp circle centred in the view; for example a 40 by 40 px view at
        // density 2 gives bounds (2, 2, 38, 38).
        float cx = (float) this.getWidth() / 2.0f;
        float cy = (float) this.getHeight() / 2.0f;
        radius = dpToPx(9.0f);
        rectF = arcBounds;
        rectF.set(cx - radius, cy - radius, cx + radius, cy + radius);
        Paint paint = this.strokePaint;
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);
        if (showChevron && chevronProgress > 0.0f) {
            // The arrow head sits on the right edge of the arc before the canvas is rotated to the arc's end.
            float headX = cx + radius;
            float headY = cy;
            // Half-width of the head; at progress 0.5 and density 2 it is 4 px, giving a triangle
            // 8 px wide and 5.6 px deep.
            float chevronSize = dpToPx(4.0f) * chevronProgress;
            canvas.save();
            // Rotating by start plus sweep carries the head from 0 degrees (the right edge) to the
            // arc's end; save and restore keep the rotation off later drawing.
            canvas.rotate(startAngle + sweepAngle, cx, cy);
            path = chevronPath;
            path.reset();
            path.moveTo(headX - chevronSize, headY);
            path.lineTo(headX + chevronSize, headY);
            path.lineTo(headX, headY + chevronSize * 1.4f);
            path.close();
            // The head needs fill; each onDraw sets STROKE again before drawing the arc, so the
            // shared paint is back in stroke mode every frame.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
            canvas.restore();

        }
    }

    @Override
    public final void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        visibleToUser = isVisible;
        // The null check covers calls that arrive before the constructor has assigned
        // spinAnimator.
        if (spinAnimator != null) {
            updateAnimation();
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisible = visibility == View.VISIBLE;
        if (spinAnimator != null) {
            updateAnimation();
        }
    }
}
