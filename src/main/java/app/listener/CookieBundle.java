/*
 * Pairs an error resource with a cookie list and builds equals, hashCode and toString over both
 * fields.
 */
package app.listener;

import java.util.List;
import java.util.Objects;

/**
 * Password unlock result: an error string resource (0 when there is none) and the cookies to set.
 */
public final class CookieBundle extends androidx.datastore.preferences.protobuf.p_2 {
    public final int messageRes;
    public final List cookies;

    public CookieBundle(int messageRes, List cookies) {
        this.messageRes = messageRes;
        this.cookies = cookies;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof CookieBundle) {
            CookieBundle cookieBundle = (CookieBundle) obj;
            // Objects.equals lets either cookie list be null, and two null lists compare equal.
            if (this.messageRes == cookieBundle.messageRes && Objects.equals(this.cookies, cookieBundle.cookies)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Consistent with equals: messageRes 2 with a null list gives 0 + 62 = 62.
        return Objects.hashCode(this.cookies) + (this.messageRes * 31);
    }

    public final String toString() {
        Object[] values = new Object[]{Integer.valueOf(this.messageRes), this.cookies};
        // The literal always splits into the two labels a and b, which are matched by index to
        // values. The output reads like CookieBundle[a=0, b=[...]].
        String[] keys = "a;b".length() == 0 ? new String[0] : "a;b".split(";");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(CookieBundle.class.getSimpleName());
        stringBuilder.append("[");
        for (int i = 0; i < keys.length; i++) {
            stringBuilder.append(keys[i]);
            stringBuilder.append("=");
            stringBuilder.append(values[i]);
            if (i != keys.length - 1) {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
