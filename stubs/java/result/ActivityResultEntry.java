// Stand-in for ActivityResultRegistry.CallbackAndContract: a registered callback with its contract.
package result;

import androidx.fragment.app.a0_2;

import c.b_2;

public final class ActivityResultEntry {
    public final b_2 callback;
    public final a0_2 contract;

    public ActivityResultEntry(b_2 callback, a0_2 contract) {
        this.callback = callback;
        this.contract = contract;
    }
}
