/*
 * Swaps the cover of a running page switch for a supplied view, keeping the same parent frame and
 * horizontal offset. It acts only when the WebView is still current, the activity is resumed and
 * not locked, a switch is active and the cover sits in a FrameLayout.
 */
package app.listener;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.syvirel.technician.MainActivity;

import java.util.function.Consumer;

public final class ViewSwapConsumer implements Consumer {
    public final MainActivity activity;
    public final WebView webView;

    public ViewSwapConsumer(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final void accept(Object value) {
        View replacement = (View) value;
        SwipeBackController gesture = activity.transitionController;
        if (activity.isCurrentView(webView)
                && activity.resumed && !activity.locked && gesture.isActive()
                && gesture.cover != null) {
            ViewParent parent = gesture.cover.getParent();
            if (parent instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) parent;
                // Read before removeCover clears the field, so the replacement lands where the old
                // cover was, e.g. 300 px into the slide.
                float translation = gesture.cover.getTranslationX();
                gesture.removeCover();
                ViewParent replacementParent = replacement.getParent();
                // A view can have only one parent, so the replacement is detached first or addView
                // would throw.
                if (replacementParent instanceof ViewGroup) {
                    ((ViewGroup) replacementParent).removeView(replacement);
                }
                gesture.cover = replacement;
                // -1 for both sizes is MATCH_PARENT, filling the frame like the old cover.
                frame.addView(replacement, new FrameLayout.LayoutParams(-1, -1));
                replacement.setTranslationX(translation);
            }
        }
    }
}
