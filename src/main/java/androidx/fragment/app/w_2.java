package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import com.syvirel.technician.MainActivity;

/**
 * The activity's back callback, always enabled: a back press goes to MainActivity.handleBack, which
 * lets the page answer first.
 */
public final class w_2 extends OnBackPressedCallback {
    public final MainActivity activity;

    public w_2(MainActivity activity) {
        // true: enabled from the start, and nothing here disables it.
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        activity.handleBack(true);
    }
}
