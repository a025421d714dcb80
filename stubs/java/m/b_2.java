// Stands in for androidx.collection's ArrayMap.
package m;

import java.util.HashMap;

public class b_2<K, V> extends HashMap<K, V> {
}
