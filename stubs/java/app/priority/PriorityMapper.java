// Stands in for datatransport's PriorityMapping: the number a priority is stored as.
package app.priority;

import app.encoding.Priority;

public final class PriorityMapper {
    public static int toInt(Priority priority) {
        return priority.ordinal();
    }
}
