// Stand-in for SafeIterableMap's iterator: walks the entries as they were when it was made.
package collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class SafeMapIterator implements Iterator<Map.Entry<Object, Object>> {
    public final Iterator<Map.Entry<Object, Object>> entries;

    /**
     * Entries removed later still come back, unlike SafeIterableMap.
     */
    public SafeMapIterator(SafeMap map) {
        entries = new ArrayList<>(map.entrySet()).iterator();
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public Map.Entry<Object, Object> next() {
        return entries.next();
    }
}
