// Stand-in for androidx.core.os.TraceCompat: read only for its class initialisation.
package tracing;

public final class TraceTags {
    public static int value;
}
