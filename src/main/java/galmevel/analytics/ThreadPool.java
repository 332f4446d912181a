package galmevel.analytics;

import java.util.LinkedList;
import java.util.List;

/**
 * A pool of daemon worker threads that take Runnables from a shared FIFO list. The constructor
 * creates exactly one worker, so queued tasks run one at a time in submission order.
 */
final class ThreadPool {
    /* the list of tasks */
    private List tasks = new LinkedList();
    /* a lock object to use with wait/notifyAll */
    Object lock = new Object();
    boolean running = true;
    /* a collection of all available workers */
    private Worker[] workers;

    /**
     * Create a thread pool.
     *
     * @param name used to prefix names of threads
     */
    public ThreadPool(String name) {
        workers = new Worker[1];
        // initially start all the worker threads
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new Worker(name, this, i);
            // Daemon threads never keep the process alive on their own.
            workers[i].setDaemon(true);
            workers[i].start();
        }
        // At exit the hook calls shutdown(), which sets running to false and wakes any waiting
        // worker.
        Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
    }

    /**
     * Execute a {@link Runnable} in one of the threads.
     *
     * @param r the {@link Runnable} to execute
     */
    public final synchronized void execute(Runnable r) {
        // add this task to the queue
        synchronized (tasks) {
            tasks.add(r);
        }
        //notify other processors that a request is available
        synchronized (lock) {
            // notify() wakes a single waiting worker, which is enough for one new task.
            lock.notify();
        }
    }

    /**
     * Take a request from the list of outstanding tasks (FIFO). If no tasks are available then wait
     * for a notify() from execute()
     *
     * @return a {@link Runnable} task, or <code>null</code> if the {@link ThreadPool} has been
     * shutdown.
     */
    public final Runnable take() {
        // this loop is here in case the receiver receives a notify() from another place
        //but forgets to add a task.
        while (running) {
            synchronized (tasks) {
                if (tasks.size() > 0) // if there is something to process retrieve it
                {
                    //returns a valid runnable
                    Runnable r = (Runnable) tasks.remove(0);
                    if (r != null) {
                        return r;
                    }
                }
            }
            // wait for a task to be delegated
            synchronized (lock) {
                try {
                    // Checked again under the lock, so a task or a shutdown that came after the
                    // check above is not missed. Interruption is ignored; the loop goes on to
                    // recheck running and the list.
                    if (running && tasks.isEmpty())
                        lock.wait();
                } catch (InterruptedException ex) {
                }
            }
        }
        // Reached only after running is false, so null means the pool was shut down.
        return null;
    }

    /**
     * Stops all workers and wakes every thread that waits for a task.
     *
     * @throws IllegalStateException if the {@link ThreadPool} has already been shutdown
     */

    public final synchronized void shutdown() {
        // A second call throws, which is why ShutdownHook checks running first.
        if (!running) {
            throw new IllegalStateException("Already shutdown");
        }
        // shutdown all the workers
        running = false;
        for (Worker worker : workers) {
            worker.shutdown();
        }
        //notify all threads that the shutdown has occured
        synchronized (lock) {
            // notifyAll() wakes every worker blocked in take(), so each sees running false and
            // returns null.
            lock.notifyAll();
        }
    }
}
