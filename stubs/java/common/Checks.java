// Stands in for Play services' Preconditions.
package common;

public final class Checks {
    public static <T> T notNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
