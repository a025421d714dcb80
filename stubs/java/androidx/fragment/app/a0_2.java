// Stand-in for the R8-merged androidx.activity.result contracts: 1 CreateDocument, 3 RequestPermission, 4 StartActivityForResult.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import c.a_2;
import holders.ResultHolder;

public final class a0_2 {
    public static final String ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
    public static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    public static final String EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

    public final int a;

    public a0_2(int kind) {
        a = kind;
    }

    public Intent createIntent(Context context, Object input) {
        // A kind other than 1 or 3 is not rejected: here and in parseResult it acts as
        // StartActivityForResult.
        switch (a) {
            case 1:
                // input is the suggested file name
                return new Intent(Intent.ACTION_CREATE_DOCUMENT).setType("*/*").putExtra(Intent.EXTRA_TITLE, (String) input);
            case 3:
                return new Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, new String[] {(String) input});
            default:
                return (Intent) input;
        }
    }

    // A permission already held needs no request.
    public ResultHolder getSynchronousResult(Context context, Object input) {
        if (a == 3 && context.checkSelfPermission((String) input) == PackageManager.PERMISSION_GRANTED) {
            return new ResultHolder(Boolean.TRUE);
        }
        return null;
    }

    public Object parseResult(int resultCode, Intent data) {
        switch (a) {
            case 1:
                // the created document's Uri, or null when cancelled
                return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            case 3:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return Boolean.FALSE;
                }
                int[] grants = data.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS);
                if (grants != null) {
                    for (int grant : grants) {
                        if (grant == PackageManager.PERMISSION_GRANTED) {
                            return Boolean.TRUE;
                        }
                    }
                }
                return Boolean.FALSE;
            default:
                return new a_2(resultCode, data);
        }
    }
}
