package app.listener;

import java.util.Objects;

/**
 * Value type: equals, hashCode and toString all cover backUrl, url and pushed.
 */
public final class HistoryEntry extends androidx.datastore.preferences.protobuf.p_2 {
    public final String backUrl;
    public final String url;
    public final boolean pushed;

    public HistoryEntry(String backUrl, String url, boolean pushed) {
        this.backUrl = backUrl;
        this.url = url;
        this.pushed = pushed;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof HistoryEntry)) {
            return false;
        }
        HistoryEntry other = (HistoryEntry) obj;
        return this.pushed == other.pushed && Objects.equals(this.backUrl, other.backUrl) && Objects.equals(this.url, other.url);
    }

    @Override
    public final int hashCode() {
        // Equals ((pushed * 31 + hash(backUrl)) * 31 + hash(url)), built from the same fields as
        // equals, so equal entries hash alike.
        return Objects.hashCode(this.url) + ((Objects.hashCode(this.backUrl) + (Boolean.hashCode(this.pushed) * 31)) * 31);
    }

    @Override
    public final String toString() {
        Object[] objArray = {this.backUrl, this.url, this.pushed};
        // The labels a, b and c stand for backUrl, url and pushed in that order, for example
        // HistoryEntry[a=x, b=y, c=true]. There must be as many labels as values.
        String[] keys = "a;b;c".length() == 0 ? new String[0] : "a;b;c".split(";");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(HistoryEntry.class.getSimpleName()).append("[");
        int i = 0;
        int length = keys.length;
        while (i < length) {
            stringBuilder.append(keys[i]).append("=").append(objArray[i]);
            if (i != keys.length - 1) {
                stringBuilder.append(", ");
            }
            i++;
        }
        return stringBuilder.append("]").toString();
    }
}
