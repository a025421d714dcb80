// Stand-in for androidx.activity.ComponentActivity: lifecycle, saved state, activity results and back dispatch over android.app.Activity.
package activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.l_2;
import androidx.activity.n_2;
import androidx.activity.o_2;
import androidx.fragment.app.a0_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import app.listener.WebViewStateController;
import c.b_2;
import c.f_2;
import kotlin.Lazy;
import kotlin.LazyKt;
import state.StateOwner;

import java.util.ArrayList;
import java.util.HashMap;

public class ComponentActivity extends Activity implements StateOwner {
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    // The saved-state registry controller; its registry is the activity's saved-state registry.
    public final WebViewStateController e = new WebViewStateController(this);
    public final ArrayList<OnContextAvailableListener> contextAvailableListeners = new ArrayList<>();
    public final n_2 activityResultRegistry = new n_2(this);
    public int nextLocalRequestCode;
    public final l_2 reportFullyDrawnExecutor = new l_2(this);
    public final Lazy fullyDrawnReporter = LazyKt.lazy(new o_2(this, 2));
    public final Lazy onBackPressedDispatcher = LazyKt.lazy(new o_2(this, 3));
    public final Lazy defaultViewModelProviderFactory = LazyKt.lazy(new o_2(this, 0));
    // View models by key; kept across a configuration change.
    public final HashMap<String, Object> viewModelStore = new HashMap<>();

    public ComponentActivity() {
        e.performAttach2();
    }

    @Override
    public LifecycleRegistry getLifecycleRegistry() {
        return lifecycleRegistry;
    }

    // Adds a listener told when the activity is being created.
    public final void h(OnContextAvailableListener listener) {
        contextAvailableListeners.add(listener);
    }

    // Registers for an activity result; the returned launcher starts the request.
    public final f_2 m(b_2 callback, a0_2 contract) {
        return activityResultRegistry.register("activity_rq#" + nextLocalRequestCode++, contract, callback);
    }

    public final OnBackPressedDispatcher i() {
        return (OnBackPressedDispatcher) onBackPressedDispatcher.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        e.performRestore2(savedInstanceState);
        for (OnContextAvailableListener listener : contextAvailableListeners) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
        Object retained = getLastNonConfigurationInstance();
        if (retained != null) {
            viewModelStore.putAll((HashMap<String, Object>) retained);
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    /**
     * Unlike androidx's ComponentActivity, which moves its lifecycle registry to CREATED before
     * saving, this stub leaves the lifecycle state as it is and only saves the registry after the
     * platform call.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e.performSave(outState);
    }

    /**
     * The map is returned bare, so getLastNonConfigurationInstance gives the map itself. androidx
     * instead wraps the view model store and the custom instance in its own holder object.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return viewModelStore;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!activityResultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // A permission answer travels as a result intent carrying the permissions and grants.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent data = new Intent()
                .putExtra(a0_2.EXTRA_PERMISSIONS, permissions)
                .putExtra(a0_2.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        if (!activityResultRegistry.dispatchResult(requestCode, Activity.RESULT_OK, data)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        i().c();
    }

    // The activity's own back handling, run when no back callback takes the press.
    public final void superOnBackPressed() {
        super.onBackPressed();
    }
}
