// Stand-in for AppCompatActivity's saved-state provider under "androidx:appcompat".
package f;

import android.os.Bundle;

import state.StateProvider;

public final class i_2 implements StateProvider {
    public i_2(k_2 activity) {
    }

    // There is no AppCompat delegate here (no local night mode), so its part of the state is empty.
    @Override
    public Bundle saveState() {
        return new Bundle();
    }
}
