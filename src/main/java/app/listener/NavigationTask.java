/*
 * Does blocking network I/O, so it must run off the UI thread. It asks the portal's workspace
 * endpoint about a host and derives a maintenance flag from the response. The host counts as
 * verified only when the returned origin matches it exactly. Every outcome, including failure, is
 * handed to a WorkspaceNavigateTask posted to the activity's UI thread.
 */
package app.listener;

import android.net.Uri;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import util.StreamUtils;

import org.json.JSONObject;

public final class NavigationTask implements Runnable {
    public final NavigationWebViewClient client;
    public final String host;
    public final WebView webView;
    public final String url;
    public final long token;
    public final Runnable onDone;

    public NavigationTask(NavigationWebViewClient client, String host, WebView webView, String url, long token, Runnable onDone) {
        this.client = client;
        this.host = host;
        this.webView = webView;
        this.url = url;
        this.token = token;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        boolean verified = false;
        boolean underMaintenance = false;
        try {
            // Ask the workspace service whether this host belongs to a known workspace.
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("https://tech.portal.example/android/workspace?host=" + Uri.encode(host)).openConnection();
            // Redirects are not followed, so a 3xx reply never reaches the 200 branch and the host
            // stays unverified.
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setConnectTimeout(10000);
            // Connect and read each time out after 10 seconds, and a timeout lands in the catch
            // below.
            httpURLConnection.setReadTimeout(10000);
            try {
                // Any failure from here on leaves verified false but keeps underMaintenance if it
                // was already set.
                int responseCode = httpURLConnection.getResponseCode();
                String headerField = httpURLConnection.getHeaderField("X-SyviRel-Maintenance");
                // underMaintenance depends only on the status, the content type and the parsed
                // maintenance header, not on the body.
                underMaintenance = StreamUtils.isWorkspaceInMaintenance(responseCode, httpURLConnection.getContentType(), headerField == null ? Collections.EMPTY_MAP : androidx.datastore.preferences.protobuf.p_2.maintenanceHeader(headerField));
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String body;
                    try (InputStream inputStream = httpURLConnection.getInputStream()) {
                        // The body is read through readBounded with a limit of 4096 before
                        // parsing.
                        body = new String(StreamUtils.readBounded(inputStream, 4096), StandardCharsets.UTF_8);
                    }
                    verified = ("https://" + host).equals(new JSONObject(body).optString("origin"));
                }
            } finally {
                httpURLConnection.disconnect();
            }
        } catch (Exception e) {
        }
        // Always reports back on the UI thread, passing the URL on for the next step.
        client.activity.runOnUiThread(new WorkspaceNavigateTask(client, this.webView, this.url, this.token, verified, underMaintenance, this.onDone));
    }
}
