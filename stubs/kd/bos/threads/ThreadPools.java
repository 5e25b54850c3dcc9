/*
 * Stand-in for the kd.bos platform's thread pools: the task runs once, and is done before
 * executeOnce returns.
 */
package kd.bos.threads;

public class ThreadPools {
    public static void executeOnce(String name, Runnable task) {
        task.run();
    }
}
