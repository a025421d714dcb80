/*
 * Collects inset and cutout values in a platform WindowInsets.Builder and turns the result into a
 * DownloadController. The copy constructor seeds the builder from an existing controller's
 * platform insets, so values not set again keep theirs; build validates, builds, wraps, then
 * reapplies the superclass's overridden insets array to the new result.
 */
package app.compat;

import android.view.WindowInsets;

import graphics.EdgeInsets;

public class WindowInsetsBuilderCompat extends FrameCallbackGate {
    public final WindowInsets.Builder builder;

    public WindowInsetsBuilderCompat() {
        this.builder = WindowInsetsBuilders.newBuilder();
    }

    public WindowInsetsBuilderCompat(DownloadController downloadController) {
        super(downloadController);
        WindowInsets platformInsets = downloadController.platformInsets();
        if (platformInsets != null) {
            // With no platform insets on the source, the builder starts empty, as with the
            // no-argument constructor.
            this.builder = WindowInsetsBuilders.newBuilderFrom(platformInsets);
        } else {
            this.builder = WindowInsetsBuilders.newBuilder();
        }
    }

    @Override
    public DownloadController build() {
        validate();
        DownloadController result = DownloadController.fromPlatform(this.builder.build(), null);
        EdgeInsets[] insetsArr = this.insets;
        result.impl.applyOverriddenInsets(insetsArr);
        return result;
    }

    @Override
    public void setDisplayCutout(DisplayCutoutHolder displayCutout) {
        // A null holder clears the cutout by passing null to the platform builder; the inset
        // setters have no such case and throw on a null argument.
        this.builder.setDisplayCutout(displayCutout != null ? displayCutout.platform : null);
    }

    @Override
    public void setMandatorySystemGestureInsets(EdgeInsets insets) {
        this.builder.setMandatorySystemGestureInsets(insets.toPlatformInsets());
    }

    @Override
    public void setStableInsets(EdgeInsets insets) {
        this.builder.setStableInsets(insets.toPlatformInsets());
    }

    @Override
    public void setSystemGestureInsets(EdgeInsets insets) {
        this.builder.setSystemGestureInsets(insets.toPlatformInsets());
    }

    @Override
    public void setSystemWindowInsets(EdgeInsets insets) {
        this.builder.setSystemWindowInsets(insets.toPlatformInsets());
    }

    @Override
    public void setTappableElementInsets(EdgeInsets insets) {
        this.builder.setTappableElementInsets(insets.toPlatformInsets());
    }
}
