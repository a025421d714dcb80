// Plain stand-in for Play services' TelemetryData (only WebViewStateController.dispatchRequest, which nothing calls, writes it).
package common;

import android.os.Parcel;

public final class RequestData {
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
