// Stands in for datatransport's ClientHealthMetricsStore.
package m1;

public interface c_2 {
}
