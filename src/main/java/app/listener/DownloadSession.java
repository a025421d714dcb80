/*
 * Holds one download flow's shared state: the owning activity, a value built once by activity.m at
 * construction, and mutable pending URL, buffer and token fields.
 */
package app.listener;

import com.syvirel.technician.MainActivity;

public final class DownloadSession {
    public String pendingUrl;
    public final MainActivity activity;
    public byte[] buffer;
    public final c.f_2 launcher;
    public long navigationToken;

    public DownloadSession(MainActivity activity) {
        this.activity = activity;
        this.launcher = activity.m(
            new DispatchAdapter(this, activity, 1, false),
            new androidx.fragment.app.a0_2(1)
        );
    }
}
