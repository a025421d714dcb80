// Stand-in for androidx.arch.core.internal.SafeIterableMap: a map whose iterators survive changes.
package collection;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class SafeMap extends LinkedHashMap<Object, Object> {
    public final Map<SafeMapIterator, Boolean> iterators = new WeakHashMap<>();
}
