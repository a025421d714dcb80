// Stand-in for androidx.activity.result.contract.ActivityResultContract.SynchronousResult: a result known without starting anything.
package holders;

public final class ResultHolder {
    public final Object value;

    public ResultHolder(Object value) {
        this.value = value;
    }
}
