// Stand-in for AppCompatActivity's listener that sets up its delegate when the context is ready.
package f;

import android.content.Context;

import activities.OnContextAvailableListener;

public final class j_2 implements OnContextAvailableListener {
    public j_2(k_2 activity) {
    }

    // There is no AppCompat delegate here: the framework theme and views are used as they are.
    @Override
    public void onContextAvailable(Context context) {
    }
}
