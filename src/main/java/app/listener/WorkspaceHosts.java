/*
 * Validates workspace URLs and resolves the stored workspace. The activity constructor backs
 * workspaceUrl with preferences; the no-argument one backs isAllowedHost with a concurrent set
 * holding the default host, and calling the other method throws on the cast.
 */
package app.listener;

import android.content.SharedPreferences;

import androidx.datastore.preferences.protobuf.p_2;

import com.syvirel.technician.MainActivity;

import java.net.URI;
import java.util.concurrent.ConcurrentHashMap;

public final class WorkspaceHosts {
    public static final Object LOCK = new Object();
    // Either the device preferences or a set of allowed hosts, depending on the constructor.
    public final Object hostStore;

    public WorkspaceHosts(MainActivity mainActivity) {
        this.hostStore = mainActivity.getSharedPreferences("android-device", 0);
    }

    public static String extractHost(String url) {
        try {
            URI uri = new URI(url);
            if ("https".equals(uri.getScheme()) && uri.getRawUserInfo() == null && (uri.getPort() == -1 || uri.getPort() == 443)) {
                String host = uri.getHost();
                if (host != null && host.matches("[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.portal\\.example")) {
                    return host;
                }
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    public static boolean sameHost(String first, String second) {
        String host = extractHost(first);
        // False if either URL fails extractHost, so two invalid URLs never count as the same.
        return host != null && host.equals(extractHost(second));
    }

    public boolean isAllowedHost(String url) {
        String host = extractHost(url);
        return host != null && ((ConcurrentHashMap.KeySetView) this.hostStore).contains(host);
    }

    public WorkspaceHosts() {
        ConcurrentHashMap.KeySetView hosts = ConcurrentHashMap.newKeySet();
        this.hostStore = hosts;
        hosts.add("tech.portal.example");
    }

    public String workspaceUrl() {
        String storedHost = ((SharedPreferences) this.hostStore).getString("workspace_host", "tech.portal.example");
        String url = p_2.concat("https://", storedHost, "/dashboard");
        // The stored host must come back unchanged from the built URL; a value holding a path, a
        // port or uppercase letters fails this and yields the default dashboard.
        return (storedHost == null || !storedHost.equals(extractHost(url))) ? "https://tech.portal.example/dashboard" : url;
    }
}
