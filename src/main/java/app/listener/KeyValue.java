/*
 * An immutable pair of strings. It has value equality, a hash built from both fields, and a text
 * form that lists the two fields under the fixed labels a and b.
 */
package app.listener;

import java.util.Objects;

public final class KeyValue extends androidx.datastore.preferences.protobuf.p_2 {
	public final String key;
	public final String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof KeyValue) {
			KeyValue other = (KeyValue) o;
			if (Objects.equals(key, other.key) && Objects.equals(value, other.value)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// The hash is 31 times the key's hash plus the value's hash, with null hashing to 0. For
		// example, a null key and null value give 0.
		int hash = Objects.hashCode(key) * 31;
		return Objects.hashCode(value) + hash;
	}

	@Override
	public final String toString() {
		Object[] values = new Object[2];
		int i = 0;
		values[0] = key;
		values[1] = value;
		// component labels, separated by ';'
		String[] names;
		// The fixed label string is never empty, so the split always gives two labels, one per
		// value. For example, key "k" and value "v" print "KeyValue[a=k, b=v]".
		if ("a;b".length() == 0) {
			names = new String[0];
		} else {
			names = "a;b".split(";");
		}
		StringBuilder builder = new StringBuilder();
		builder.append(KeyValue.class.getSimpleName());
		builder.append("[");
		for (; i < names.length; i++) {
			builder.append(names[i]);
			builder.append("=");
			builder.append(values[i]);
			if (i != names.length - 1) {
				builder.append(", ");
			}
		}
		return builder.append("]").toString();
	}
}
