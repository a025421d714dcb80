/*
 * Builds the update prompt entirely in code as a rounded, scrollable card. It holds a logo,
 * wordmark, role line, version pill, title, message, a hidden progress bar and two buttons. The
 * required flag picks the title, message and close-button wording, and latestVersion is formatted
 * into the pill and the message. Callers use the public fields to wire the buttons and call
 * updateState while a download runs. Every size goes through dp, and createBackground supplies the
 * rounded shapes for the card, the pill and both buttons.
 */
package app.listener;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvirel.technician.R;

public final class UpdatePromptView extends ScrollView {
    public final Button updateButton;
    public final Button closeButton;
    public final ProgressBar progressBar;
    public final TextView messageView;

    public UpdatePromptView(Context context, boolean required, String latestVersion) {
        super(context);
        // Content wraps its own height instead of stretching to fill the scroll view.
        setFillViewport(false);
        // Clipping to the outline of the rounded background keeps children inside the card's
        // corners.
        setClipToOutline(true);
        setBackground(createBackground(0xFF101A32, 28, 0xFF293959));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(dp(24), dp(24), dp(24), dp(16));
        // ScrollView takes a single child, so every element goes into this one vertical layout.
        addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(new AuroraLogoView(context), new LinearLayout.LayoutParams(dp(112), dp(112)));
        ImageView wordmark = new ImageView(context);
        wordmark.setImageResource(R.drawable.aurora_wordmark);
        wordmark.setImageTintList(android.content.res.ColorStateList.valueOf(0xFFE9F0FF));
        wordmark.setContentDescription(context.getString(R.string.app_name));
        wordmark.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(wordmark, new LinearLayout.LayoutParams(dp(100), dp(24)));
        TextView role = createText(context.getString(R.string.loading_brand_role), 10, 0xFF9BACCD, false);
        role.setLetterSpacing(.24f);
        layout.addView(role, topMarginParams(4));
        TextView version = createText(context.getString(R.string.update_version, latestVersion), 12, 0xFFBAD0FF, true);
        version.setPadding(dp(12), dp(6), dp(12), dp(6));
        version.setBackground(createBackground(0xFF1C2D50, 20, 0));
        LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); versionParams.topMargin = dp(20); layout.addView(version, versionParams);
        TextView title = createText(context.getString(required ? R.string.update_required : R.string.update_available), 26, 0xFFF3F6FF, true);
        title.setAccessibilityHeading(true); layout.addView(title, topMarginParams(16));
        // android.R.id.message gives the text a standard id that code holding only the view tree
        // can look up.
        messageView = createText(context.getString(required ? R.string.update_required_description : R.string.update_description, latestVersion), 14, 0xFFB9C7E0, false); messageView.setId(android.R.id.message); messageView.setLineSpacing(dp(3), 1f); layout.addView(messageView, topMarginParams(12));
        // Max 100 matches the clamp in updateState; the bar stays GONE until updateState shows a
        // busy state.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal); progressBar.setMax(100); progressBar.setProgressTintList(android.content.res.ColorStateList.valueOf(0xFF77A1FF)); progressBar.setProgressBackgroundTintList(android.content.res.ColorStateList.valueOf(0xFF243554)); progressBar.setVisibility(View.GONE); LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(6)); progressParams.topMargin = dp(20); layout.addView(progressBar, progressParams);
        // The two buttons get the platform ids button1 and button2; only the update action uses
        // the primary style.
        updateButton = createButton(R.string.update_action, android.R.id.button1, true); layout.addView(updateButton, topMarginParams(24));
        closeButton = createButton(required ? R.string.update_close : R.string.update_later, android.R.id.button2, false); layout.addView(closeButton, topMarginParams(8));
    }

    /**
     * While busy, the update button is disabled and dimmed to 55% alpha and the bar is shown. When
     * idle, the bar is hidden but still receives the clamped progress.
     */
    public final void updateState(String message, boolean busy, int progress) {
        // A null message keeps whatever text is already shown.
        if (message != null) messageView.setText(message);
        updateButton.setEnabled(!busy);
        updateButton.setAlpha(busy ? .55f : 1f);
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        // Progress is clamped to 0..100, e.g. 130 shows as 100 and -5 as 0.
        progressBar.setProgress(Math.max(0, Math.min(100, progress)));
    }

    /**
     * Full-width, wrap-height params whose only margin is the given top margin in dp.
     */
    public final LinearLayout.LayoutParams topMarginParams(int margin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(margin);
        return params;
    }

    public final Button createButton(int textRes, int id, boolean primary) {
        Button button = new Button(getContext());
        button.setId(id); button.setText(textRes); button.setAllCaps(false); button.setTextSize(15);
        button.setTextColor(primary ? 0xFFFFFFFF : 0xFFB9C7E0); button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // Both the TextView min height and the View minimum height are set, so the button never
        // shrinks below 52dp.
        button.setMinHeight(dp(52)); button.setMinimumHeight(dp(52)); button.setPadding(dp(16), dp(12), dp(16), dp(12));
        android.graphics.drawable.Drawable base = createBackground(primary ? 0xFF2563EB : 0xFF101A32, 16, 0);
        // The ripple draws over the flat shape; with a null mask the ripple is bounded by that
        // content drawable.
        button.setBackground(new android.graphics.drawable.RippleDrawable(android.content.res.ColorStateList.valueOf(0x337DA7FF), base, null));
        return button;
    }

    public final TextView createText(String value, int sizeSp, int color, boolean medium) {
        TextView view = new TextView(getContext()); view.setText(value); view.setTextSize(sizeSp); view.setTextColor(color); view.setGravity(Gravity.CENTER); view.setTypeface(Typeface.create(medium ? "sans-serif-medium" : "sans-serif", Typeface.NORMAL)); return view;
    }

    public final android.graphics.drawable.GradientDrawable createBackground(int color, int radiusDp, int strokeColor) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        // A strokeColor of 0 means no border, which is why the version pill and both buttons pass
        // 0.
        drawable.setColor(color); drawable.setCornerRadius(dp(radiusDp)); if (strokeColor != 0) drawable.setStroke(dp(1), strokeColor); return drawable;
    }

    /**
     * Converts dp to pixels with rounding, e.g. 24 at density 2.625 gives 63.
     */
    public final int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }
}
