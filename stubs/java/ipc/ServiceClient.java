// Stands in for Play services' client telemetry GmsClient.
package ipc;

public abstract class ServiceClient extends common.BaseClient implements api.ApiClient {
}
