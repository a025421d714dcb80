// Stands in for Play services' BaseGmsClient: the connection state and the bound service.
package common;

import android.os.IInterface;

public abstract class BaseClient {
    public final Object lock = new Object();
    // 4 connected, 5 disconnecting
    public int connectionState = 1;
    public IInterface service;

    public boolean isConnected() {
        synchronized (lock) {
            return connectionState == 4;
        }
    }
}
