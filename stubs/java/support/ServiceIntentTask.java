// Stands in for Firebase Messaging's WithinAppServiceConnection.BindRequest: an intent and the task it finishes.
package support;

import android.content.Intent;

public final class ServiceIntentTask {
    public final Intent intent;
    public final k2.h_2 completion = new k2.h_2();

    public ServiceIntentTask(Intent intent) {
        this.intent = intent;
    }
}
