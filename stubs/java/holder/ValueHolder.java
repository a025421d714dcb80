// Stands in for a Play services lambda capture: the one value it holds.
package holder;

public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
