package app.listener;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

/**
 * Page-switch animation state: the new view and its skeleton cover slide in over the old WebView.
 */
public final class SwipeBackController {

    public ValueAnimator animator;
    public View cover;             // moves together with the content during the switch
    public View content;           // view translated during the switch
    public float progress;
    public boolean settled;
    public boolean coverShown;
    public WebView webView;        // the view being left

    /**
     * Returns whether a page switch is in progress.
     */
    public final boolean isActive() {
        // Active only while a target view is attached and the swipe has not settled.
        return webView != null && !settled;
    }

    /**
     * Moves the content and its cover for the given progress; at 1 the web view is hidden.
     */
    public final void applyProgress(float currentProgress) {
        // Progress is stored even when no views are attached.
        progress = currentProgress;
        if (webView == null || content == null) return;
        // Progress 0 offsets by the full width, 1 by zero; width 1080 and progress 0.25 give 810
        // px.
        float distance = (1f - currentProgress) * webView.getWidth();
        if (cover != null) cover.setTranslationX(distance);
        content.setTranslationX(distance);
        if (currentProgress == 1f) webView.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels any running animation and clears the gesture state.
     */
    public final void reset() {
        // The field is cleared first and listeners removed before cancel, so cancel callbacks
        // cannot act on the reset state.
        ValueAnimator activeAnimator = animator;
        animator = null;
        if (activeAnimator != null) {
            activeAnimator.removeAllListeners();
            activeAnimator.removeAllUpdateListeners();
            activeAnimator.cancel();
        }
        removeCover();
        View releasedWebView = webView;
        View releasedContent = content;
        webView = null;
        content = null;
        settled = false;
        coverShown = false;
        progress = 0f;
        if (releasedContent != null) {
            releasedContent.setTranslationX(0f);
            releasedContent.setOnTouchListener(null);
            releasedContent.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
        if (releasedWebView != null) {
            // The released web view is left hidden, not restored to visible.
            releasedWebView.setVisibility(View.INVISIBLE);
            releasedWebView.setOnTouchListener(null);
        }
    }

    public final void removeCover() {
        if (cover == null) return;
        ViewParent parent = cover.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(cover);
        cover = null;
    }
}
