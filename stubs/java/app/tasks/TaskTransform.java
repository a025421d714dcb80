// Stands in for datatransport's SQLiteEventStore.Function: work done on the open database.
package app.tasks;

public interface TaskTransform {
    Object apply(Object input);
}
