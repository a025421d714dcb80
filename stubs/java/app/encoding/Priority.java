// Stands in for datatransport's Priority.
package app.encoding;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
