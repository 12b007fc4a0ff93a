/*
 * Callback that ListenerRegistry invokes on the dispatching thread for each event.
 */
package location.rtk;

public interface EventListener {
    void onEvent(Event event);
}
