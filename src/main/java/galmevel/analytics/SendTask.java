package galmevel.analytics;

import java.util.HashMap;

/** A task that sends one analytics record to the server */

final class SendTask extends AnalyticsTask {
    private final HashMap params;

    /**
     * Keeps the record map. perform() sends only the map and never uses the Analytics reference.
     */
    SendTask(Analytics analytics, HashMap map) {
        super(analytics);
        this.params = map;
    }

    /**
     * Runs on the pool's worker thread and posts params to the fixed endpoint.
     */
    @Override
    final void perform() {
        HttpSender.send("http://analytics.example/android.htm", params);
    }
}
