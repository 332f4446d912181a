package galmevel.analytics;

/** Shuts the thread pool down when the application exits */

final class ShutdownHook extends Thread {
    /* the thread pool to shut down */
    final ThreadPool pool;

    /**
     *
     * @param pool the {@link ThreadPool} to shutdown on application shutdown
     */
    ShutdownHook(ThreadPool pool) {
        super();
        this.pool = pool;
    }

    /**
     * Called when application shutsdown
     */
    @Override
    public final void run() {
        // Skips the call when the pool has already stopped, because a second shutdown() throws
        // IllegalStateException.
        if (pool.running) {
            //shut down the thread pool
            pool.shutdown();
        }
    }
}
