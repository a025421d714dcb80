// Stand-in for androidx.activity.result.ActivityResultRegistry (ComponentActivity's): request codes, callbacks and results.
package androidx.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.a0_2;

import activities.ComponentActivity;
import c.a_2;
import c.b_2;
import c.f_2;
import holders.ResultHolder;
import result.ActivityResultEntry;

import java.util.ArrayList;
import java.util.HashMap;

public final class n_2 {
    public final ComponentActivity activity;
    public final HashMap<Integer, String> rcToKey = new HashMap<>();
    public final HashMap<String, Integer> keyToRc = new HashMap<>();
    public final HashMap<String, ActivityResultEntry> keyToCallback = new HashMap<>();
    public final ArrayList<String> launchedKeys = new ArrayList<>();
    // Results that came while no callback was registered: raw, and already parsed.
    public final HashMap<String, a_2> pendingResults = new HashMap<>();
    public final HashMap<String, Object> parsedPendingResults = new HashMap<>();

    public n_2(ComponentActivity activity) {
        this.activity = activity;
    }

    // Request codes follow the registration order, so a recreated activity gets the same ones.
    public f_2 register(String key, a0_2 contract, b_2 callback) {
        if (!keyToRc.containsKey(key)) {
            // Codes count up from 0x10000 in registration order here; the library picks them at
            // random above 0x10000.
            int requestCode = 0x10000 + keyToRc.size();
            keyToRc.put(key, requestCode);
            rcToKey.put(requestCode, key);
        }
        keyToCallback.put(key, new ActivityResultEntry(callback, contract));
        if (parsedPendingResults.containsKey(key)) {
            callback.b(parsedPendingResults.remove(key));
        }
        a_2 pending = pendingResults.remove(key);
        if (pending != null) {
            callback.b(contract.parseResult(pending.b, pending.c));
        }
        return new f_2(this, key, contract);
    }

    // Starts a request: a result known at once is delivered on the main thread, a permission
    // goes to the framework's permission request, anything else is started for its result.
    public void onLaunch(int requestCode, a0_2 contract, Object input) {
        ResultHolder synchronous = contract.getSynchronousResult(activity, input);
        if (synchronous != null) {
            new Handler(Looper.getMainLooper()).post(new m_2(this, requestCode, synchronous, 0));
            return;
        }
        Intent intent = contract.createIntent(activity, input);
        // No IntentSender branch here; ComponentActivity starts those requests with
        // startIntentSenderForResult.
        if (a0_2.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            activity.requestPermissions(intent.getStringArrayExtra(a0_2.EXTRA_PERMISSIONS), requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    // Delivers a framework result; false when the request code is not one of ours.
    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = rcToKey.get(requestCode);
        if (key == null) {
            return false;
        }
        ActivityResultEntry entry = keyToCallback.get(key);
        if (entry != null && launchedKeys.contains(key)) {
            launchedKeys.remove(key);
            entry.callback.b(entry.contract.parseResult(resultCode, data));
        } else {
            parsedPendingResults.remove(key);
            pendingResults.put(key, new a_2(resultCode, data));
        }
        return true;
    }

    // Delivers an already parsed result.
    public void dispatch(int requestCode, Object result) {
        new m_2(this, requestCode, new ResultHolder(result), 0).run();
    }
}
