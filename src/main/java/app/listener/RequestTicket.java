/*
 * Tracks one request by token and key; tryAdvance moves state from 1 to 2 only when the key
 * matches, and records committedOnce.
 */
package app.listener;

public final class RequestTicket {
    public boolean committedOnce;
    public String key;
    public int state;
    public long token;

    public final boolean matchesToken(long candidate) {
        return candidate == this.token;
    }

    public final boolean matchesKey(String value) {
        String current = this.key;
        // A null key never matches, not even against null.
        return current != null && current.equals(value);
    }

    public final boolean tryAdvance(String value) {
        if (matchesKey(value) && this.state == 1) {
            this.state = 2;
            this.committedOnce = true;
            return true;
        }
        return false;
    }
}
