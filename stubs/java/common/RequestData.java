// Stands in for Play services' TelemetryData: a config version and the method calls logged.
package common;

import android.os.Parcel;

import java.util.ArrayList;

public final class RequestData {
    public final int version;
    public final ArrayList<String> calls;

    public RequestData(int version, ArrayList<String> calls) {
        this.version = version;
        this.calls = calls;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(version);
        parcel.writeStringList(calls);
    }
}
