/*
 * Matches a cached WebView record when its page URL equals the entry's back URL and its timestamp
 * is at most 59,999 ms before the given one. Records dated later never match.
 */
package app.listener;

import java.util.function.Predicate;

public final class RecentNavigationPredicate implements Predicate {
    public final HistoryEntry entry;
    public final long timestamp;

    public RecentNavigationPredicate(HistoryEntry entry, long timestamp) {
        this.entry = entry;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean test(Object value) {
        WebViewRecord cachedView = (WebViewRecord) value;
        if (entry.backUrl.equals(cachedView.webView.getUrl())) {
            long elapsed = timestamp - cachedView.timestamp;
            return timestamp >= cachedView.timestamp && elapsed < 60000L;
        }
        return false;
    }
}
