package web;

import app.listener.UrlAllowlist;

/**
 * Rules for URLs kept across a sign-in.
 */
public final class UrlRules {
    /**
     * A URL may be reopened after the sign-in page only when it is an allowed portal page; any
     * other URL is replaced by the workspace's login page.
     */
    public static boolean isResumable(String url) {
        // This is exactly the allow-list's test; there is no separate rule for resuming.
        return UrlAllowlist.isAllowedUrl(url);
    }
}
