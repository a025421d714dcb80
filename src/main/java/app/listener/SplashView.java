/*
 * Full-screen loading splash with a radial gradient behind a scrolling, centred column of logo,
 * wordmark, labels and three dots, plus a footer pinned at the bottom. A looping ValueAnimator
 * feeds frames while applyProgress fades elements in over staggered windows and pulses the dots.
 * updateAnimation is the only place the loop starts. It runs only while the view is shown,
 * unpaused, attached and visible with system animations enabled, and otherwise everything jumps to
 * the settled end state. setShown and the visibility callbacks call it whenever a condition
 * changes.
 */
package app.listener;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvirel.technician.R;

public final class SplashView extends FrameLayout {
    public final AuroraLogoView logo;
    public final ImageView wordmark;
    public final TextView roleLabel;
    public final TextView statusLabel;
    public final TextView footerLabel;
    public final View[] dots;
    public final ValueAnimator loopAnimator;
    public final GradientDrawable backgroundGradient;
    /**
     * shown, paused, visibleToUser and windowVisible all feed updateAnimation. skipIntro makes the
     * next start begin at the end state rather than at progress 0.
     */
    public boolean shown;
    public boolean paused;
    public boolean skipIntro;
    public boolean visibleToUser;
    public boolean windowVisible;

    public SplashView(Context context) {
        super(context);
        this.dots = new View[3];
        this.loopAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        this.backgroundGradient = gradientDrawable;
        // These start true so the loop is not blocked before the first visibility callbacks
        // arrive.
        this.visibleToUser = true;
        this.windowVisible = true;
        setId(R.id.aurora_splash);
        gradientDrawable.setColors(new int[]{-15523001, -16117208, -16315624});
        // The radius is recomputed from the view size in onSizeChanged.
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setGradientCenter(0.5f, 0.42f);
        gradientDrawable.setGradientRadius((float) dp(330));
        setBackground(gradientDrawable);
        ScrollView scrollView = new ScrollView(context);
        // fillViewport keeps the column centred when it fits and lets it scroll when it does not,
        // such as on short screens or with large text.
        scrollView.setFillViewport(true);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(dp(24), dp(24), dp(24), dp(76));
        scrollView.addView(linearLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AuroraLogoView logoView = new AuroraLogoView(context);
        this.logo = logoView;
        linearLayout.addView(logoView, new LinearLayout.LayoutParams(dp(192), dp(192)));
        ImageView imageView = new ImageView(context);
        this.wordmark = imageView;
        imageView.setImageResource(R.drawable.aurora_wordmark);
        imageView.setContentDescription(context.getString(R.string.app_name));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(dp(168), dp(38)));
        TextView roleText = createText(context, R.string.loading_brand_role, 9.0f, -6509878);
        this.roleLabel = roleText;
        roleText.setLetterSpacing(0.32f);
        // Hidden from screen readers, as are the footer and the dot row.
        roleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        addWithTopMargin(linearLayout, roleText, 9);
        TextView statusText = createText(context, R.string.loading_status, 12.0f, -6640955);
        this.statusLabel = statusText;
        statusText.setId(R.id.aurora_status);
        // As a polite live region, changes to the status text are announced without interrupting
        // current speech.
        statusText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        addWithTopMargin(linearLayout, statusText, 24);
        LinearLayout dotRow = new LinearLayout(context);
        dotRow.setGravity(Gravity.CENTER);
        // Hides the dots and all their children from accessibility services.
        dotRow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        for (int i = 0; i < this.dots.length; i++) {
            View view = new View(context);
            GradientDrawable dotDrawable = new GradientDrawable();
            dotDrawable.setShape(GradientDrawable.OVAL);
            dotDrawable.setColor(-8807169);
            view.setBackground(dotDrawable);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp(5), dp(5));
            // Each 5dp dot gets 5dp side margins, so dot centres sit 15dp apart.
            layoutParams.setMargins(dp(5), dp(4), dp(5), dp(4));
            dotRow.addView(view, layoutParams);
            this.dots[i] = view;
        }
        addWithTopMargin(linearLayout, dotRow, 14);
        TextView footerText = createText(context, R.string.loading_footer, 10.0f, -7693386);
        this.footerLabel = footerText;
        footerText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Bottom and horizontal-centre gravity pins the footer outside the scrolling
        // content.
        FrameLayout.LayoutParams footerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        footerParams.setMargins(dp(24), 0, dp(24), dp(40));
        addView(footerText, footerParams);
        // Each loop pass lasts 1800 ms with linear timing.
        this.loopAnimator.setDuration(1800);
        // Only stopAnimation ends the loop.
        this.loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.loopAnimator.setInterpolator(new LinearInterpolator());
        this.loopAnimator.addUpdateListener(new app.compat.SpinnerUpdateListener(this, 1));
        // Progress 2.0 puts every easing input above 1, past the end of every fade window, so the
        // view starts settled. For example, the footer's input is (2 - 0.9) / 0.8 = 1.375.
        applyProgress(2.0f);
    }

    public static TextView createText(Context context, int textRes, float sizeSp, int color) {
        TextView textView = new TextView(context);
        textView.setText(textRes);
        textView.setTextSize(sizeSp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public final void addWithTopMargin(LinearLayout linearLayout, View view, int marginDp) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = dp(marginDp);
        linearLayout.addView(view, layoutParams);
    }

    public final int dp(int value) {
        // Rounds to the nearest pixel. At density 2.75, dp(5) is 13.75, which rounds to 14.
        return Math.round(((float) value) * getResources().getDisplayMetrics().density);
    }

    // Staggered fade-in of logo and labels; the dots pulse along a sine wave.
    public final void applyProgress(float f) {
        AuroraLogoView logoView = this.logo;
        logoView.progress = f;
        logoView.invalidate();
        // Each easing input reaches 1 at its offset plus its divisor. The wordmark runs 0.55 to
        // 1.2, the role label 0.68 to 1.28, the status 0.88 to 1.48 and the footer 0.9 to 1.7.
        float alpha = AuroraLogoView.easeOutCubic((f - 0.55f) / 0.65f);
        this.wordmark.setAlpha(alpha);
        // The wordmark slides up from 8dp below as its alpha rises, using the alpha read back
        // after it is set.
        this.wordmark.setTranslationY(((float) dp(8)) * (1.0f - this.wordmark.getAlpha()));
        alpha = AuroraLogoView.easeOutCubic((f - 0.68f) / 0.6f);
        this.roleLabel.setAlpha(alpha);
        alpha = AuroraLogoView.easeOutCubic((f - 0.88f) / 0.6f);
        this.statusLabel.setAlpha(alpha);
        float footerAlpha = AuroraLogoView.easeOutCubic((f - 0.9f) / 0.8f);
        this.footerLabel.setAlpha(footerAlpha);
        for (int i = 0; i < this.dots.length; i++) {
            // Each dot lags the previous one by 0.9 radians, and the sine is scaled to 0..1. At f
            // = 0, dot 0 gets 0.5, giving alpha 0.575 and a 1.5dp lift.
            float sin = (float) ((Math.sin((5.0f * f) - (((double) i) * 0.9d)) + 1.0d) / 2.0d);
            // Alpha stays between 0.25 and 0.9.
            this.dots[i].setAlpha((0.65f * sin) + 0.25f);
            this.dots[i].setTranslationY(((float) (-dp(3))) * sin);
        }
    }

    public final void setShown(boolean shown) {
        // Returns early only when both the flag and the real visibility already agree.
        if (this.shown == shown && getVisibility() == (shown ? View.VISIBLE : View.GONE)) {
            return;
        }
        // Only a change from hidden to shown clears skipIntro, so each new showing replays the
        // intro from progress 0.
        boolean becameShown = shown && !this.shown;
        this.shown = shown;
        if (becameShown) {
            this.skipIntro = false;
        }
        setVisibility(shown ? View.VISIBLE : View.GONE);
        updateAnimation();
    }

    public final void stopAnimation() {
        this.loopAnimator.cancel();
        // A later restart then begins at the end state instead of replaying the intro.
        this.skipIntro = true;
        applyProgress(2.0f);
    }

    public final void updateAnimation() {
        // isShown also covers hidden ancestors, and areAnimatorsEnabled follows the system
        // animation setting. Any failed condition leaves the settled end state.
        if (!this.shown || this.paused || !this.visibleToUser || !this.windowVisible || !isAttachedToWindow() || !isShown() || getWindowVisibility() != View.VISIBLE || !ValueAnimator.areAnimatorsEnabled()) {
            stopAnimation();
        } else if (!this.loopAnimator.isStarted()) {
            applyProgress(this.skipIntro ? 2.0f : 0.0f);
            this.loopAnimator.start();
        }
    }

    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    public final void onDetachedFromWindow() {
        // Stopped before super, so the animator does not keep running after detach.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The radius is 55% of the longer side, so 1080 by 2400 pixels gives 1320.
        this.backgroundGradient.setGradientRadius(Math.max(width, height) * 0.55f);
        // Both sides of the comparison are in pixels. Below 480dp of height, the logo shrinks from
        // 192dp to 128dp.
        int size = dp(height < dp(480) ? 128 : 192);
        ViewGroup.LayoutParams layoutParams = this.logo.getLayoutParams();
        // The layout params are reset only on a real change, which avoids a needless layout
        // request.
        if (layoutParams.height != size) {
            layoutParams.width = size;
            layoutParams.height = size;
            this.logo.setLayoutParams(layoutParams);
        }
        // The footer is dropped below 600dp of height or at a font scale of 1.5 or more.
        this.footerLabel.setVisibility((height < dp(600) || getResources().getConfiguration().fontScale >= 1.5f) ? View.GONE : View.VISIBLE);
    }

    public final void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        this.visibleToUser = isVisible;
        updateAnimation();
    }

    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only VISIBLE counts, so INVISIBLE and GONE both stop the loop.
        this.windowVisible = visibility == View.VISIBLE;
        // Called from the super constructor before the animator exists.
        if (this.loopAnimator != null) {
            updateAnimation();
        }
    }
}
