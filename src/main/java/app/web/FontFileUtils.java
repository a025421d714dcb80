package app.web;

import app.listener.WorkspaceHosts;

/**
 * URL trust test shared by the allow-lists.
 */
public final class FontFileUtils {
    /**
     * True for an https URL on a workspace host (a single label under portal.example, default
     * port, no user info).
     */
    public static boolean isTrustedUrl(String url) {
        // Trusted exactly when extractHost finds a workspace host; there is no other test.
        return WorkspaceHosts.extractHost(url) != null;
    }
}
