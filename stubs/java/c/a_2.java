// Stand-in for androidx.activity.result.ActivityResult: a result code and its data.
package c;

import android.content.Intent;

public final class a_2 {
    public final int b;
    public final Intent c;

    public a_2(int resultCode, Intent data) {
        b = resultCode;
        c = data;
    }
}
