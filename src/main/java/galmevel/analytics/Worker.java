/*
 * A pool thread that repeatedly takes tasks from its ThreadPool until take() returns null. The
 * thread name is the given name plus the index, so "pool" and 2 give "pool-2". shutdown only
 * interrupts the thread; the loop ends when the pool stops handing out tasks.
 */
package galmevel.analytics;

/**
 * A worker thread of a {@link ThreadPool}: runs the pool's tasks one after another until the pool
 * is shut down.
 */
final class Worker extends Thread {
    /* the pool this worker takes its tasks from */
    private final ThreadPool pool;

    Worker(String name, ThreadPool pool, int index) {
        super(name + "-" + index);
        this.pool = pool;
    }

    @Override
    public final void run() {
        Runnable task;
        // take() returns null once the pool has been shut down
        while ((task = pool.take()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wakes the worker if it is blocked, so it sees that the pool has stopped.
     */
    final void shutdown() {
        interrupt();
    }
}
