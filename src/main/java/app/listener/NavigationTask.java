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

/**
 * Runs off the UI thread to check whether a host belongs to a known workspace, then hands the
 * answer back to the UI thread.
 */
public final class NavigationTask implements Runnable {
    public final NavigationWebViewClient activity;
    public final String url;
    public final WebView webView;
    public final String origin;
    public final long sessionId;
    public final Runnable onDone;

    public NavigationTask(NavigationWebViewClient client, String url, WebView webView, String origin, long sessionId, Runnable onDone) {
        this.activity = client;
        this.url = url;
        this.webView = webView;
        this.origin = origin;
        this.sessionId = sessionId;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        String host = this.url;
        boolean verified = false;
        boolean available = false;
        try {
            // Ask the workspace service whether this host belongs to a known workspace.
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("https://tech.portal.example/android/workspace?host=" + Uri.encode(host)).openConnection();
            // Redirects are not followed, so only the service's own reply is judged.
            httpURLConnection.setInstanceFollowRedirects(false);
            // Connect and read are each capped at 10 seconds.
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            try {
                int responseCode = httpURLConnection.getResponseCode();
                String headerField = httpURLConnection.getHeaderField("X-SyviRel-Maintenance");
                // available depends only on the status, the content type and the parsed
                // maintenance header, not on the body.
                available = StreamUtils.isWorkspaceReply(responseCode, httpURLConnection.getContentType(), headerField == null ? Collections.EMPTY_MAP : androidx.datastore.preferences.protobuf.p_2.maintenanceHeader(headerField));
                if (responseCode == 200) {
                    String body;
                    try (InputStream inputStream = httpURLConnection.getInputStream()) {
                        // The body is read with a 4096-byte limit.
                        body = new String(StreamUtils.readBounded(inputStream, 4096), StandardCharsets.UTF_8);
                    }
                    verified = ("https://" + host).equals(new JSONObject(body).optString("origin"));
                }
            } finally {
                httpURLConnection.disconnect();
            }
        } catch (Exception e) {
        }
        NavigationWebViewClient navigationWebViewClient = this.activity;
        // Always reports back on the UI thread, passing origin as the URL for the next step.
        navigationWebViewClient.activity.runOnUiThread(new WorkspaceNavigateTask(navigationWebViewClient, this.webView, this.origin, this.sessionId, verified, available, this.onDone));
    }
}
