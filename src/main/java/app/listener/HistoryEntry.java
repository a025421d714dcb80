package app.listener;

import java.util.Objects;

/**
 * Value type: equals, hashCode and toString all cover name, value and enabled.
 */
public final class HistoryEntry extends androidx.datastore.preferences.protobuf.p_2 {
    public final String name;
    public final String value;
    public final boolean enabled;

    public HistoryEntry(String name, String value, boolean enabled) {
        this.name = name;
        this.value = value;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof HistoryEntry)) {
            return false;
        }
        HistoryEntry other = (HistoryEntry) obj;
        return this.enabled == other.enabled && Objects.equals(this.name, other.name) && Objects.equals(this.value, other.value);
    }

    @Override
    public final int hashCode() {
        // Equals ((enabled * 31 + hash(name)) * 31 + hash(value)), built from the same fields as
        // equals, so equal entries hash alike.
        return Objects.hashCode(this.value) + ((Objects.hashCode(this.name) + (Boolean.hashCode(this.enabled) * 31)) * 31);
    }

    @Override
    public final String toString() {
        Boolean bool = Boolean.valueOf(this.enabled);
        Object[] objArray = {this.name, this.value, bool};
        // The labels a, b and c stand for name, value and enabled in that order, for example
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
