/*
 * Runs NetworkTasks on a shared cached thread pool, so each one runs off the caller's thread.
 */
package location.rtk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(NetworkTask task) {
        executor.execute(task);
    }
}
