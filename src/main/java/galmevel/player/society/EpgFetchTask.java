/*
 * Runs one EPG fetch on a worker thread started by EpgHandler. It merges current-playing data
 * since the last fetch and stores it unless the manager was stopped. It then clears fetching,
 * broadcasts through message 2 and queues the next refresh as message 1.
 */
package galmevel.player.society;

import galmevel.util.UserUtils;

import org.json.JSONObject;

final class EpgFetchTask implements Runnable {
	
	final EpgUpdateManager manager;
	
	EpgFetchTask(EpgUpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		// Converts milliseconds to seconds, so 90000 becomes 90.
		long lastFetchSeconds = manager.lastFetchTime / 1000;
        long fetchTime = System.currentTimeMillis();
        JSONObject epgData = UserUtils.mergeCurrentPlaying(lastFetchSeconds, manager.epgData);
        synchronized (manager) {
        	// A stop() during the fetch drops its result.
        	if (!manager.stopped) {
        		manager.lastFetchTime = fetchTime;
        		manager.epgData = epgData;
        	}
        }
        manager.fetching = false;
        if (!manager.stopped) {
        	manager.handler.sendEmptyMessage(2);
        }
        // Queued even after a stop; EpgHandler's checks then decide whether a new fetch starts.
        manager.handler.sendEmptyMessageDelayed(1, EpgUpdateManager.EPG_AUTO_REFRESH_INTERVAL);
	}

}
