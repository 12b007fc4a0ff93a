/*
 * Events sent through ListenerRegistry, each reporting an integer type.
 */
package location.rtk;

public interface Event {
    int getType();
}
