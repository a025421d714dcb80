// Stand-in for androidx.activity.OnBackPressedCallback: a back handler the dispatcher asks, newest first.
package androidx.activity;

public abstract class OnBackPressedCallback {
    public boolean enabled;

    public OnBackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void handleOnBackPressed();
}
