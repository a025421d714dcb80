package androidx.activity;

import android.webkit.WebView;

import activities.ComponentActivity;
import app.listener.ReleaseInfo;
import app.listener.UpdatePrompter;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syvirel.technician.MainActivity;

/**
 * R8-merged Runnable: one class running unrelated lambdas by kind.
 */
public final class p_2 implements Runnable {
    /**
     * a picks the case in run(); b and c are that case's two operands, cast there to the types
     * that case expects.
     */
    public final int a;
    public final Object b;
    public final Object c;

    public p_2(int kind, Object first, Object second) {
        this.a = kind;
        this.b = first;
        this.c = second;
    }

    @Override
    public final void run() {
        // Kinds with no case, 3 among them, do nothing.
        switch (a) {
            case 0: {
                // The back dispatcher made off the main thread is hooked to the window here.
                ComponentActivity activity = (ComponentActivity) b;
                activity.lifecycleRegistry.addObserver(new h_2((OnBackPressedDispatcher) c, activity));
                break;
            }
            case 1: {
                // A page switch or history restore into view c that has not finished after
                // 30 s is ended: the cover and the old view kept in front are dropped, and the
                // shell shows the page's state (the timeout shell if it is still loading).
                MainActivity activity = (MainActivity) b;
                // Only the timeout still registered acts. Once loadTimeout points elsewhere or is
                // null, a late run leaves the activity alone.
                if (activity.loadTimeout == this) {
                    activity.loadTimeout = null;
                    if (activity.isCurrentView((WebView) c)) {
                        activity.resetNavigation();
                        activity.showErrorState(false);
                    }
                }
                break;
            }
            case 2: {
                // The release policy text UpdateMessageTask fetched, or null when the check
                // brought nothing valid (the stored policy then stays).
                UpdatePrompter prompter = (UpdatePrompter) b;
                String text = (String) c;
                // Cleared on every outcome: suppressed, null text, or text that fails to parse.
                prompter.checking = false;
                if (prompter.suppressed || text == null) {
                    break;
                }
                try {
                    prompter.policy = ReleaseInfo.parse(text);
                } catch (Exception invalid) {
                    break;
                }
                // Stored only after it parsed, so text that fails to parse never replaces the
                // stored policy.
                prompter.prefs.edit().putString("policy", text).apply();
                prompter.showPrompt();
                break;
            }
            case 4: {
                // FirebaseMessaging.getToken(): the blocking token getter runs on the init
                // executor, and what it gives or throws completes the source's task.
                k2.h_2 completion = (k2.h_2) c;
                try {
                    completion.setResult(((FirebaseMessaging) b).blockingGetToken());
                } catch (Exception failure) {
                    completion.setException(failure);
                }
                break;
            }
            default:
                break;
        }
    }
}
