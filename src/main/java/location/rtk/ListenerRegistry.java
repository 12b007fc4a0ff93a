/*
 * Process-wide set of EventListeners; dispatch calls each one on the caller's thread. The
 * copy-on-write set ignores duplicate registrations and lets listeners be added or removed during
 * a dispatch, which keeps iterating its earlier snapshot.
 */
package location.rtk;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ListenerRegistry {
    private static final ListenerRegistry instance = new ListenerRegistry();
    private final Set<EventListener> listeners = new CopyOnWriteArraySet<>();

    public static ListenerRegistry getInstance() {
        return instance;
    }

    public void register(EventListener listener) {
        listeners.add(listener);
    }

    public void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(Event event) {
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
