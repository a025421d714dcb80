package l0;

/**
 * R8's ordinal helper for the app's navigation states: state 1 (loading) is case 0, up to state 9
 * (WebView update) as case 8.
 */
public final class h_2 {
    public static int b(int state) {
        // For example, state 4 gives case 3. A state 0 would give -1, which matches no case.
        return state - 1;
    }
}
