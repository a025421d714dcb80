/*
 * Builds values for a ComponentActivity as a no-argument function whose branch c picks. It returns
 * a SavedStateViewModelFactory seeded with the launch intent's extras, calls reportFullyDrawn,
 * builds a FullyDrawnReporter on the activity's reportFullyDrawnExecutor, or builds an
 * OnBackPressedDispatcher.
 */
package androidx.activity;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.SavedStateViewModelFactory;

import activities.ComponentActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class o_2 extends Lambda implements Function0 {
    public final int c;
    public final ComponentActivity d;

    public o_2(ComponentActivity activity, int i) {
        super(0);
        c = i;
        d = activity;
    }

    @Override
    public final Object invoke() {
        switch (c) {
            case 0:
                {
                    ComponentActivity activity = d;
                    return new SavedStateViewModelFactory(activity.getApplication(), activity,
                            activity.getIntent() != null ? activity.getIntent().getExtras() : null);
                }
            case 1:
                d.reportFullyDrawn();
                return Unit.INSTANCE;
            case 2:
                {
                    ComponentActivity activity = d;
                    // The reporter gets a case 1 o_2, which calls reportFullyDrawn on the activity
                    // when invoked.
                    return new FullyDrawnReporter(activity.reportFullyDrawnExecutor, new o_2(activity, 1));
                }
            default:
                {
                    ComponentActivity activity = d;
                    OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher(new d(activity, 1));
                    // On API 33+ the dispatcher is hooked up on the main thread.
                    if (Build.VERSION.SDK_INT >= 33) {
                        // Off the main thread the hookup is posted to the main looper; below API
                        // 33 the dispatcher is returned without it.
                        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                            new Handler(Looper.getMainLooper()).post(new p_2(0, activity, dispatcher));
                        } else {
                            activity.lifecycleRegistry.addObserver(new h_2(dispatcher, activity));
                        }
                    }
                    return dispatcher;
                }
        }
    }
}
