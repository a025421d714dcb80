/*
 * Background unlock flow that checks a workspace session, submits a password, and hands the
 * outcome to LoginCompleteTask on the UI thread. It vets the host, has any non-default host
 * confirmed by the default host, reads the session, then sends the password with a fresh random
 * challenge and accepts only a verified reply that echoes that challenge. The outcome is a
 * CookieBundle holding a string resource id, or 0 on success, plus cookies; every failure path
 * carries an empty cookie list.
 */
package app.listener;

import android.widget.EditText;

import androidx.datastore.preferences.protobuf.p_2;

import f.h_2;
import com.syvirel.technician.MainActivity;
import com.syvirel.technician.R;
import support.EmojiLoadCallback;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public final class UnlockTask implements Runnable {
    public final MainActivity activity;
    public final h_2 dialog;
    public final boolean clearOnFinish;
    public final long generation;
    public final String url;
    public final String password;
    public final EditText passwordField;
    public final String cookieHeader;
    public final long navigationToken;

    public UnlockTask(MainActivity activity, String url, String cookieHeader, String password, long generation, h_2 dialog, long navigationToken, boolean clearOnFinish, EditText passwordField) {
        this.activity = activity;
        this.url = url;
        this.cookieHeader = cookieHeader;
        this.password = password;
        this.generation = generation;
        this.dialog = dialog;
        this.navigationToken = navigationToken;
        this.clearOnFinish = clearOnFinish;
        this.passwordField = passwordField;
    }

    @Override
    public final void run() {
        // Assigned on every path, including the catch, so the UI task always receives an outcome.
        CookieBundle completion;
        String hostUrl = this.url;
        ArrayList cookies = new ArrayList();
        try {
            String host = WorkspaceHosts.extractHost(hostUrl);
            // extractHost returns null for URLs that fail its scheme, port or host rules, which
            // ends the flow before any request is made.
            if (host == null) {
                completion = new CookieBundle(R.string.password_connection_failed, cookies);
            } else {
                String origin = "https://" + host;
                // Any workspace other than the default one must be confirmed by the default host.
                boolean trustedHost = true;
                if (!"tech.portal.example".equals(host)) {
                    ServerReply workspaceResult = p_2.fetchJson("https://tech.portal.example/android/workspace?host=" + host, "", "", null);
                    // The lookup must return 200 and an origin equal to this host's https origin;
                    // anything else is treated as a connection failure.
                    trustedHost = workspaceResult.code == 200 && origin.equals(workspaceResult.payload.optString("origin"));
                }
                if (trustedHost) {
                    String cookieHeader = this.cookieHeader;
                    // With no cookies, the session is taken as expired without asking the server.
                    if (cookieHeader == null || cookieHeader.isEmpty()) {
                        completion = new CookieBundle(R.string.password_session_expired, cookies);
                    } else {
                        ServerReply sessionResult = p_2.fetchJson(origin + "/android/session", cookieHeader, "", null);
                        JSONObject sessionBody = sessionResult.payload;
                        int sessionCode = sessionResult.code;
                        if (sessionCode != 200) {
                            completion = new CookieBundle(EmojiLoadCallback.httpErrorMessage(sessionCode), cookies);
                        } else if (!sessionBody.optBoolean("authenticated")) {
                            completion = new CookieBundle(R.string.password_session_expired, cookies);
                        } else if (!sessionBody.optBoolean("password_unlock")) {
                            completion = new CookieBundle(R.string.password_not_ready, cookies);
                        } else {
                            String csrfToken = sessionBody.optString("csrf_token");
                            // An empty or over-long CSRF token stops the flow before the password
                            // is sent.
                            if (csrfToken.isEmpty() || csrfToken.length() > 512) {
                                completion = new CookieBundle(R.string.password_connection_failed, cookies);
                            } else {
                                // Session cookies are collected here so the unlock request can
                                // carry them along with the original header.
                                cookies.addAll(sessionResult.setCookies);
                                byte[] challengeBytes = new byte[32];
                                new SecureRandom().nextBytes(challengeBytes);
                                StringBuilder sb = new StringBuilder();
                                for (int index = 0; index < 32; index++) {
                                    // The mask turns each signed byte into 0..255, so -1 prints as
                                    // ff; 32 bytes give a 64-character hex challenge.
                                    sb.append(String.format("%02x", Integer.valueOf(challengeBytes[index] & 255)));
                                }
                                ServerReply unlockResult = p_2.fetchJson(origin + "/android/unlock", EmojiLoadCallback.cookieHeader(cookieHeader, cookies), csrfToken, new JSONObject().put("password", password).put("challenge", sb.toString()));
                                JSONObject unlockBody = unlockResult.payload;
                                int unlockCode = unlockResult.code;
                                if (unlockCode != 200) {
                                    // Failures after the unlock call use an empty list, dropping
                                    // the session cookies gathered above.
                                    completion = new CookieBundle(EmojiLoadCallback.httpErrorMessage(unlockCode), Collections.emptyList());
                                } else if (!unlockBody.optBoolean("verified") || !sb.toString().equals(unlockBody.optString("challenge"))) {
                                    completion = new CookieBundle(R.string.password_connection_failed, Collections.emptyList());
                                } else {
                                    cookies.addAll(unlockResult.setCookies);
                                    completion = new CookieBundle(0, cookies);
                                }
                            }
                        }
                    }
                } else {
                    completion = new CookieBundle(R.string.password_connection_failed, cookies);
                }
            }
        } catch (Exception e) {
            // Any exception, including JSON or network errors, ends as a connection failure with
            // no cookies.
            completion = new CookieBundle(R.string.password_connection_failed, Collections.emptyList());
        }
        MainActivity activity = this.activity;
        // hostUrl is passed along so the UI side receives the URL this attempt used.
        activity.runOnUiThread(new LoginCompleteTask(activity, this.generation, this.dialog, this.navigationToken, this.clearOnFinish, this.passwordField, completion, hostUrl));
    }
}
