// Stand-in for androidx.lifecycle.SavedStateViewModelFactory: the activity's default view-model factory.
package androidx.lifecycle;

import android.app.Application;
import android.os.Bundle;

import activities.ComponentActivity;

public final class SavedStateViewModelFactory {
    // The app's view models take no saved-state handle, so the owner and its arguments are not kept.
    public SavedStateViewModelFactory(Application application, ComponentActivity owner, Bundle defaultArgs) {
    }

    public Object create(Class<?> modelClass) {
        try {
            // No-argument constructors only; the library also supplies Application or
            // SavedStateHandle.
            return modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
