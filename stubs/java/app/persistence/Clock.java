// Stands in for datatransport's Clock.
package app.persistence;

public interface Clock {
    long now();
}
