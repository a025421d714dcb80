package app.listener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Value holder for a reply: status code, JSON payload and Set-Cookie values. Equality and hash
 * cover all three.
 */
public final class ServerReply extends androidx.datastore.preferences.protobuf.p_2 {
    public final int code;
    public final JSONObject payload;
    public final ArrayList setCookies;

    public ServerReply(int code, JSONObject payload, ArrayList setCookies) {
        this.code = code;
        this.payload = payload;
        this.setCookies = setCookies;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof ServerReply) {
            ServerReply serverReply = (ServerReply) obj;
            // payload and setCookies must be non-null, or equals and hashCode throw
            // NullPointerException.
            if (this.code == serverReply.code && this.payload.equals(serverReply.payload) && this.setCookies.equals(serverReply.setCookies)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Combines the fields with a multiplier of 31. For example, code 2 gives (payload hash +
        // 62) * 31 + setCookies hash.
        return this.setCookies.hashCode() + ((this.payload.hashCode() + (this.code * 31)) * 31);
    }

    public final String toString() {
        Object[] values = new Object[]{Integer.valueOf(this.code), this.payload, this.setCookies};
        // Labels pair with values by index, giving output such as ServerReply[a=200, b={...},
        // c=[...]].
        String[] keys = "a;b;c".length() == 0 ? new String[0] : "a;b;c".split(";");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ServerReply.class.getSimpleName());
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
