// Stands in for Firebase's components EventBus: keeps the subscribed data-collection-default handlers.
package o2;

import java.util.LinkedHashSet;
import java.util.Set;

public final class j_2 implements x2.b_2 {
    private final Set<b0.i_2> handlers = new LinkedHashSet<>();

    @Override
    public final synchronized void a(b0.i_2 handler) {
        handlers.add(handler);
    }

    @Override
    public final synchronized void b(b0.i_2 handler) {
        handlers.remove(handler);
    }
}
