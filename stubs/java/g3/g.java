// Plain stand-in for Firebase Messaging's EnhancedIntentService: nothing extends it, so it counts nothing.
package g3;

import android.app.Service;
import android.content.Intent;

public abstract class g extends Service {
    // finishTask
    public final void a(Intent intent) {
    }
}
