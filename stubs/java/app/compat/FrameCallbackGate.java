// Stand-in for androidx.core.view.WindowInsetsCompat.BuilderImpl: the base of the insets builders.
package app.compat;

import graphics.EdgeInsets;

public class FrameCallbackGate {
    public final DownloadController source;
    // insets set per type
    public EdgeInsets[] insets;

    public FrameCallbackGate() {
        this(new DownloadController(null));
    }

    public FrameCallbackGate(DownloadController source) {
        this.source = source;
    }

    // applyInsetTypes: nothing is folded together here; the per-type insets go over as
    // overrides when the subclass builds.
    public void validate() {
    }

    public DownloadController build() {
        validate();
        return source;
    }

    public void setDisplayCutout(DisplayCutoutHolder displayCutout) {
    }

    public void setMandatorySystemGestureInsets(EdgeInsets insets) {
    }

    public void setStableInsets(EdgeInsets insets) {
    }

    public void setSystemGestureInsets(EdgeInsets insets) {
    }

    public void setSystemWindowInsets(EdgeInsets insets) {
    }

    public void setTappableElementInsets(EdgeInsets insets) {
    }
}
