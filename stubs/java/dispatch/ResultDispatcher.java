// Stand-in for a result delivery posted to the registry that parsed it.
package dispatch;

import androidx.activity.n_2;

public final class ResultDispatcher {
    public final n_2 target;

    public ResultDispatcher(n_2 target) {
        this.target = target;
    }
}
