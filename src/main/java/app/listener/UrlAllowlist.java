/*
 * Decides which web addresses count as the app's own pages. isAllowedUrl accepts a URL only when
 * all of these hold: FontFileUtils.isTrustedUrl accepts it; its raw path is in the primary or
 * settings set or matches a detail pattern; it has no fragment; it is at most 2048 characters; and
 * its query names no export-like parameter. isAllowedPage narrows this to primary paths outside
 * the special set, and toCanonicalUrl and hasNoQuery both build on isAllowedPage. Any parse
 * failure yields false.
 */
package app.listener;

import app.web.FontFileUtils;

import java.net.URI;
import java.util.Locale;
import java.util.Set;

public abstract class UrlAllowlist {
    public static final Set<String> PRIMARY_PATHS = Set.of("/dashboard","/booking","/counter","/jobs","/job-history","/notifications","/profile-menu","/financials","/payment-due","/reports","/customer-info","/stock","/stock/overview","/suppliers","/price-list","/invoice","/bills","/rating","/branch","/branches","/branches/requests","/branches/activity","/approvals","/support","/completed/after-sales-records","/agreements","/wallet","/team-performance","/team-performance/review-evidence","/cash-drawer","/stock-register","/inventory/stock","/usage","/plan","/chat");
    public static final Set<String> SETTINGS_PATHS = Set.of("/tech-profile","/tech-profile/edit","/branch/profile","/account","/account/profile","/account/security","/account/security/history","/account/billing","/account/billing/invoices","/account/notifications","/account/privacy","/account/deletion","/bills/settings","/bills/settings/details","/invoice/settings","/invoice/settings/details","/agreements/settings","/agreements/settings/details","/price-list/import-history","/branches/control","/stock/adjustment","/reports/data-exports","/create-job","/manual-booking","/create-job-layout","/settings","/verify-request");
    /**
     * Every special path is also a primary path. These paths pass isAllowedUrl but are rejected by
     * isAllowedPage.
     */
    public static final Set<String> SPECIAL_PATHS = Set.of("/branches/requests","/branches/activity","/team-performance/review-evidence","/usage","/plan");

    public static boolean isAllowedUrl(String url) {
        try {
            URI uri = new URI(url);
            boolean isHttps = FontFileUtils.isTrustedUrl(url);
            boolean hasSafePath;
            String path = uri.getRawPath();
            // An opaque URI has a null path, which makes contains on a Set.of set throw; the catch
            // block turns that into false.
            if (!PRIMARY_PATHS.contains(path)) {
                // Examples: "/chat/12" and "/jobs/5/edit" match, but "/chat/0" and "/chat/012" do
                // not, because ids must start with 1 to 9. "/invoice/ABC" fails because the
                // lookahead requires a digit, while "/invoice/A1" passes. "/price-list/search" is
                // rejected, while "/price-list/search2" passes.
                if (SETTINGS_PATHS.contains(path)
                        || path.matches("/(?:agreements|chat)/[1-9][0-9]*") 
                        || path.matches("/jobs/[1-9][0-9]*/(?:edit|loss|payment-method)")
                        || path.matches("/(?:bills|invoice)/(?=[A-Za-z0-9]*[0-9])[A-Za-z0-9]+")
                        || path.matches("/branches/[1-9][0-9]*/account")
                        || path.matches("/suppliers/[A-Za-z0-9_-]+")
                        || path.matches("/price-list/(?!search$|export$|template$)[A-Za-z0-9_-]+(?:/[A-Za-z0-9_-]+)?")) {
                    hasSafePath = true;
                } else {
                    hasSafePath = false;
                }
            } else {
                hasSafePath = true;
            }
            boolean hasNoFragment = uri.getRawFragment() == null;
            boolean shortEnough = url.length() <= 2048;
            String query = uri.getQuery();
            boolean hasNoDownloadQuery = true;
            // Query parameters that ask for exports, downloads or printing are refused
            label: {
                if (query != null) {
                    // Lowercasing first makes "Export=1" count too. Only the name before the first
                    // "=" is checked, and matches needs the whole name: "?pdf" or "?format=csv"
                    // refuses the URL, but "?reformat=1" does not.
                    String[] params = query.toLowerCase(Locale.ROOT).split("&");
                    for (String param : params) {
                        String name = param.split("=", 2)[0];
                        if (name.matches("export|download|print|pdf|format")) {
                            hasNoDownloadQuery = false;
                            break label;
                        }
                    }
                }
            }
            return isHttps && hasSafePath && hasNoFragment && shortEnough && hasNoDownloadQuery;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAllowedPage(String url) {
        try {
            URI uri = new URI(url);
            String path = uri.getRawPath();
            return isAllowedUrl(url) && PRIMARY_PATHS.contains(path) && !SPECIAL_PATHS.contains(path);
        } catch (Exception e) {
            return false;
        }
    }

    public static String toCanonicalUrl(String url) {
        if (!isAllowedPage(url)) return null;
        // URI.create cannot throw here, because isAllowedPage already parsed the same string.
        URI uri = URI.create(url);
        // Keeps scheme, raw authority (including any port) and raw path, and drops the query. URLs
        // that differ only in query therefore map to one key.
        return ((((uri.getScheme() + "://") + uri.getRawAuthority()) + uri.getRawPath()));
    }

    public static boolean hasNoQuery(String url) {
        return isAllowedPage(url) && URI.create(url).getRawQuery() == null;
    }
}
