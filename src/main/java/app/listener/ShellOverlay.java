/*
 * Builds and drives a full-screen cover over the web content in the root frame. It is made of a
 * container holding the inflated card, a splash view and a plain scrim, plus a top spinner and a
 * bottom exit pill added directly to root. showShell fills the card's title, body and buttons and
 * brings the container forward; hideShell fades or removes the container and restores the card's
 * bar colours. While shellVisible is true the spinner stays reset, and the delayed fade end checks
 * the flag again before hiding. lastShellKey stops a repeated card from scrolling back to the top.
 */
package app.listener;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvirel.technician.R;

/**
 * Full-screen shell cover over the web content, together with the loading spinner and the
 * back-again-to-exit hint.
 */
public final class ShellOverlay {

    /**
     * A single instance, so removeCallbacks in hideExitToast finds whatever post of it is still
     * pending.
     */
    public final PortalHideTask hideExitToastTask = new PortalHideTask(this, 0);
    /**
     * A full-size plain layer added last inside the container, so when visible it covers both card
     * and splash; showShell hides it.
     */
    public final View scrim;

    public final LoadingSpinner spinner;
    public final SplashView splash;
    public final ScrollView scrollView;
    public final FrameLayout container;
    public final FrameLayout root;
    public final TextView exitToast;
    // The card's title and body, and its inline loading indicator.
    public final View messageGroup;
    public final View loadingGroup;
    /**
     * Starts true because the constructor leaves the container visible, which keeps the spinner
     * reset until hideShell runs.
     */
    public boolean shellVisible = true;
    /**
     * Title, body and primary label ids joined by colons, e.g. "12:0:34"; null after hideShell.
     */
    public String lastShellKey;

    public ShellOverlay(FrameLayout root) {
        this.root = root;
        Context context = root.getContext();
        container = new FrameLayout(context);
        // The container is passed for layout params only and the view is attached explicitly on
        // the next line.
        scrollView = (ScrollView) LayoutInflater.from(context).inflate(R.layout.portal_cover, container, false);
        container.addView(scrollView);
        messageGroup = scrollView.findViewById(R.id.shell_message);
        loadingGroup = scrollView.findViewById(R.id.shell_loading);
        splash = new SplashView(context);
        splash.setVisibility(View.GONE);
        container.addView(splash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrim = new View(context);
        scrim.setBackgroundColor(0xfff5f7fb);
        scrim.setVisibility(View.GONE);
        container.addView(scrim, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The container joins root before the spinner and the pill, so those two draw above it
        // until bringToFront changes the order.
        root.addView(container);

        // Loading spinner, centred horizontally near the top.
        spinner = new LoadingSpinner(context);
        FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(dpToPx(40), dpToPx(40), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        spinnerParams.topMargin = dpToPx(72);
        root.addView(spinner, spinnerParams);
        spinner.reset();

        // "Press back again to exit" pill at the bottom.
        exitToast = new TextView(context);
        exitToast.setText(R.string.back_again_exit);
        exitToast.setTextSize(14f);
        exitToast.setTextColor(0xffffffff);
        exitToast.setGravity(Gravity.CENTER);
        exitToast.setPadding(dpToPx(18), dpToPx(10), dpToPx(18), dpToPx(10));
        GradientDrawable pill = new GradientDrawable();
        pill.setColor(0xee263344);
        pill.setCornerRadius(dpToPx(24));
        exitToast.setBackground(pill);
        exitToast.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        FrameLayout.LayoutParams toastParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        );
        toastParams.bottomMargin = dpToPx(28);
        toastParams.leftMargin = dpToPx(16);
        toastParams.rightMargin = dpToPx(16);
        root.addView(exitToast, toastParams);
        exitToast.setVisibility(View.GONE);
    }

    public final int dpToPx(int i) {
        // Rounds density-scaled dp, e.g. 40 dp at density 2.75 gives 110 px and 18 dp at 1.5 gives
        // 27 px.
        return Math.round((float) i * this.root.getResources().getDisplayMetrics().density);
    }

    /**
     * Hides the back hint immediately, cancelling its pending hide.
     */
    public final void hideExitToast() {
        // Removing the pending post first keeps it from later hiding a pill that is shown again.
        root.removeCallbacks(hideExitToastTask);
        exitToast.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the floating spinner; while the shell is visible the spinner stays hidden.
     */
    public final void updateSpinner(boolean forceShow) {
        // While the shell covers the page, the spinner is reset whatever forceShow says.
        if (shellVisible) {
            spinner.reset();
        } else if (!forceShow) {
            // hide is called only on the change from active, so repeated calls with false do
            // nothing more.
            if (spinner.active) {
                spinner.active = false;
                spinner.hide();
            }
        } else if (!spinner.active) {
            // A set showChevron means the spinner's position and arc are already held, so they are
            // kept instead of reset to -90 and 24 degrees.
            boolean gestureOwned = spinner.showChevron;
            spinner.active = true;
            spinner.showChevron = false;
            spinner.hiding = false;
            // The end action is cleared before cancelling so an earlier hide's end action is not
            // carried into the translation animation started below.
            spinner.animate().withEndAction(null).cancel();
            spinner.setVisibility(View.VISIBLE);
            spinner.setAlpha(1.0f);
            spinner.setScaleX(1.0f);
            spinner.setScaleY(1.0f);
            if (!gestureOwned) {
                spinner.setTranslationY(0.0f);
                spinner.startAngle = -90.0F;
                spinner.sweepAngle = 24.0F;
                spinner.triggered = false;
            }

            // The arc as drawn now becomes the from-values, with fraction 0, for the animation
            // that follows.
            spinner.fromStartAngle = spinner.startAngle;
            spinner.fromSweepAngle = spinner.sweepAngle;
            spinner.fraction = 0.0F;
            // When animation is not possible, a still 270 degree arc is drawn instead of spinning.
            if (spinner.canAnimate()) {
                spinner.animate().translationY(0.0F).setDuration(220L).setInterpolator(new DecelerateInterpolator(2.0F)).start();
                spinner.startSpinning();
            } else {
                spinner.setTranslationY(0.0F);
                spinner.sweepAngle = 270.0F;
                spinner.invalidate();
            }

        }
        // Raised above the container only while the shell is hidden, since showShell may have
        // brought the container forward.
        if (!shellVisible) spinner.bringToFront();
    }

    /**
     * Hides the shell cover, fading it out when requested and animations are enabled.
     */
    public final void hideShell(boolean animate) {
        if (!shellVisible) {
            // Already hidden: without animation, re-apply the hidden state and bar colours.
            if (!animate) {
                container.animate().withEndAction(null).cancel();
                container.setVisibility(View.GONE);
                container.setAlpha(1.0f);
                applyBarColors(false);
            }
            return;
        }
        shellVisible = false;
        // Forget the last shown state so the next one starts scrolled to the top.
        lastShellKey = null;
        splash.shown = false;
        splash.stopAnimation();
        container.animate().cancel();
        // With system animations off, the container is hidden at once, just as when animate is
        // false.
        if (animate && ValueAnimator.areAnimatorsEnabled()) {
            // After 160 ms the mode 1 PortalHideTask hides the container only if shellVisible is
            // still false, so a showShell during the fade keeps the cover up.
            container.animate().alpha(0.0f).setDuration(160L).withEndAction(new PortalHideTask(this, 1)).start();
        } else {
            container.setVisibility(View.GONE);
            // Alpha is reset to 1 so a cancelled fade leaves no partly transparent container.
            container.setAlpha(1.0f);
            applyBarColors(false);
        }
    }

    public final void showShell(int title, int body, int primaryLabel, Runnable primary, int secondaryLabel, ButtonAction secondaryAction, boolean overlay) {
        scrim.setVisibility(View.GONE);

        // The secondary label is not part of the key, so changing only that button keeps the
        // scroll position.
        String key = title + ":" + body + ":" + primaryLabel;
        // Stops any fade begun by hideShell before the alpha is set back to 1.
        container.animate().cancel();
        container.setAlpha(1.0f);
        container.setVisibility(View.VISIBLE);
        container.bringToFront();

        shellVisible = true;
        // A plain loading screen shows the splash instead of the card.
        boolean noCard = overlay && title == R.string.loading_title && primaryLabel == 0 && secondaryLabel == 0;
        // E.g. an overlay with loading_title and no buttons shows only the splash; giving any
        // button a label brings the card back.
        scrollView.setVisibility(noCard ? View.GONE : View.VISIBLE);
        splash.setShown(noCard);
        applyBarColors(noCard);
        messageGroup.setVisibility(View.VISIBLE);

        TextView title1 = container.findViewById(R.id.shell_title);
        title1.setText(title);
        TextView bodyText = container.findViewById(R.id.shell_body);
        // A body id of 0 means no body, so the text is emptied and hidden rather than looked up.
        bodyText.setText(body == 0 ? "" : root.getContext().getString(body));
        bodyText.setVisibility(body == 0 ? View.GONE : View.VISIBLE);

        Button primaryButton = container.findViewById(R.id.shell_primary);
        primaryButton.setVisibility(primaryLabel == 0 ? View.GONE : View.VISIBLE);
        if (primaryLabel != 0) {
            primaryButton.setText(primaryLabel);
            // A new listener is set on each call, so the latest Runnable replaces the last one;
            // with label 0 the old listener stays but the button is hidden.
            primaryButton.setOnClickListener(new ShellClickListener(0, primary));
        }

        Button secondaryButton = container.findViewById(R.id.shell_secondary);
        secondaryButton.setVisibility(secondaryLabel == 0 ? View.GONE : View.VISIBLE);
        if (secondaryLabel != 0) {
            secondaryButton.setText(secondaryLabel);
            // Mode 1 runs secondaryAction as a Runnable when the button is clicked.
            secondaryButton.setOnClickListener(new ShellClickListener(1, secondaryAction));
        }

        // Inline loading indicator on the card, only when animations are enabled.
        container.findViewById(R.id.shell_loading).setVisibility((overlay && !noCard && ValueAnimator.areAnimatorsEnabled()) ? View.VISIBLE : View.GONE);
        // The floating spinner is reset while the card is up, matching updateSpinner's rule for a
        // visible shell.
        spinner.reset();

        if (!key.equals(lastShellKey)) {
            scrollView.scrollTo(0, 0);
            // The scroll reset and live-region setup happen only for a new key, so showing the
            // same card again keeps its place.
            title1.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
            lastShellKey = key;
        }
    }

    /**
     * Shows the card with its buttons shown or hidden. The card may have been hidden by the
     * plain loading screen, so it is made visible with the card's bar colours.
     */
    public final void setActionsVisible(boolean visible) {
        scrollView.setVisibility(View.VISIBLE);
        applyBarColors(false);
        container.findViewById(R.id.shell_primary).setVisibility(visible ? View.VISIBLE : View.GONE);
        container.findViewById(R.id.shell_secondary).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Paints the background behind the shell and matches the status and navigation bars to it.
     */
    public final void applyBarColors(boolean overlay) {
        // overlay true uses the fixed splash colour; false uses the shell_background resource.
        int color = overlay ? 0xff070b18 : root.getContext().getColor(R.color.shell_background);
        root.setBackgroundColor(color);
        // Bar colours need a Window, so a context that is not an Activity only gets the root
        // background.
        if (root.getContext() instanceof Activity) {
            Window window = ((Activity) root.getContext()).getWindow();
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
            // Picks between two controller types by whether the SDK is at least R.
            a.a_2 controller = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? new b0.l1_2(window)
                    : new b0.k1_2(window);
            // Light bars apply only to the card, and only when the shell_light_bars resource is
            // true.
            boolean lightBars = !overlay && root.getResources().getBoolean(R.bool.shell_light_bars);
            controller.u(lightBars);
            controller.t(lightBars);
        }
    }
}
