// Stand-in for the R8-merged Runnable of androidx.activity; kind 1 is the activity's back fallback.
package androidx.activity;

import activities.ComponentActivity;

public final class d implements Runnable {
    public final Object a;
    public final int b;

    public d(Object target, int kind) {
        a = target;
        b = kind;
    }

    @Override
    public void run() {
        switch (b) {
            case 1:
                ((ComponentActivity) a).superOnBackPressed();
                break;
            default:
                break;
        }
    }
}
