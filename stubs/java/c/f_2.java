// Stand-in for androidx.activity.result.ActivityResultLauncher: launches its registered request.
package c;

import androidx.activity.n_2;
import androidx.fragment.app.a0_2;

public final class f_2 {
    public final n_2 registry;
    public final String key;
    public final a0_2 contract;

    public f_2(n_2 registry, String key, a0_2 contract) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    // launch(input)
    public void G(Object input) {
        // An unregistered key throws NullPointerException on unboxing here, not the library's
        // IllegalStateException.
        int requestCode = registry.keyToRc.get(key);
        registry.launchedKeys.add(key);
        try {
            registry.onLaunch(requestCode, contract, input);
        } catch (RuntimeException e) {
            registry.launchedKeys.remove(key);
            throw e;
        }
    }
}
