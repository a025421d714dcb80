// Stands in for Firebase Messaging's EnhancedIntentService: stops itself once every started intent is finished.
package g3;

import android.app.Service;
import android.content.Intent;

public abstract class g extends Service {
    private int running;
    private int lastStartId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            running++;
            lastStartId = startId;
        }
        return START_NOT_STICKY;
    }

    // finishTask
    public final void a(Intent intent) {
        synchronized (this) {
            running--;
            if (running == 0) {
                stopSelfResult(lastStartId);
            }
        }
    }
}
