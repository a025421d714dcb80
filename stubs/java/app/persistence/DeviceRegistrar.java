// Stands in for Play services' OnSuccessListener.
package app.persistence;

public interface DeviceRegistrar {
    void registerDevice(Object result);
}
