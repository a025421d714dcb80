// Stand-in for three classes R8 merged: biometric BiometricManager, lifecycle ViewModelProvider, datatransport TransportContext.Builder.
package androidx.biometric;

import android.hardware.biometrics.BiometricManager;

import androidx.lifecycle.SavedStateViewModelFactory;

import activities.ComponentActivity;
import app.encoding.Priority;
import app.event.ContextInfo;

public final class e_2 {
    // the injector, or the view models' owner
    public final Object owner;
    public String backendName;
    public Priority e;
    public byte[] d_2;

    public e_2(a2.b_2 injector) {
        owner = injector;
    }

    public e_2(ComponentActivity activity) {
        owner = activity;
    }

    public e_2() {
        owner = null;
    }

    // canAuthenticate, answered by the framework's BiometricManager; 0 means it can.
    public int b(int authenticators) {
        return ((a2.b_2) owner).a.getSystemService(BiometricManager.class).canAuthenticate(authenticators);
    }

    // get: the owner's view model of that class, made by its default factory the first time.
    public Object g(Class<?> modelClass) {
        ComponentActivity activity = (ComponentActivity) owner;
        // A class with no canonical name gives a key ending in null here; the library throws
        // IllegalArgumentException.
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getCanonicalName();
        Object model = activity.viewModelStore.get(key);
        if (!modelClass.isInstance(model)) {
            model = ((SavedStateViewModelFactory) activity.defaultViewModelProviderFactory.getValue()).create(modelClass);
            activity.viewModelStore.put(key, model);
        }
        return model;
    }

    // setBackendName
    public void t(String name) {
        if (name == null) {
            throw new NullPointerException("Null backendName");
        }
        backendName = name;
    }

    // build
    public ContextInfo a() {
        if (backendName == null || e == null) {
            throw new IllegalStateException("Missing required properties: backendName priority");
        }
        return new ContextInfo(backendName, d_2, e);
    }
}
