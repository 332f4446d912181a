package galmevel.analytics;

/**
 * A base class for tasks that send analytics data.
 */
abstract class AnalyticsTask implements Runnable {

    /* the {@link Analytics} that created this task */
    final Analytics analytics;

    /**
     * Stores the creating Analytics for subclasses. run() only calls perform() and catches
     * nothing.
     */
    AnalyticsTask(Analytics analytics) {
        this.analytics = analytics;
    }

    /**
     * Run this task. Simple wrapper around perform()
     */
    @Override
    public void run() {
        // now execute the instruction
        perform();
    }

    /** Override in derived classes to execute this task. */
    abstract void perform();
}
