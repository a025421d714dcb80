// Stands in for Firebase Messaging's Metadata: facts about the app the token is kept against.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.pm.PackageManager;

public final class Metadata {
    private final Context context;

    public Metadata(Context context) {
        this.context = context;
    }

    // getAppVersionCode
    public final String g() {
        try {
            return Long.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
