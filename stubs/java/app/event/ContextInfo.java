// Stands in for datatransport's TransportContext: a backend, its extras and a priority.
package app.event;

import app.encoding.Priority;

public final class ContextInfo {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public ContextInfo(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    // builder()
    public static androidx.biometric.e_2 a() {
        // Priority starts unset here; the library's builder starts it at DEFAULT, so build needs
        // it set.
        return new androidx.biometric.e_2();
    }
}
