/*
 * Marker base for Runnables that TaskExecutor accepts; it adds no members.
 */
package location.rtk;

public abstract class NetworkTask implements Runnable {
}
