package galmevel.player.society;

import galmevel.util.UserUtils;

final class EpgFetchTask implements Runnable {
	
	final EpgUpdateManager manager;
	
	EpgFetchTask(EpgUpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		// The previous fetch time in seconds, e.g. 90500 ms becomes 90; 0 on the first fetch.
		long lastFetchTime = manager.lastFetchTime / 1000;
        manager.lastFetchTime = System.currentTimeMillis();
        manager.epgData = UserUtils.mergeCurrentPlaying(lastFetchTime, manager.epgData);
        manager.fetching = false;
        if (!manager.pendingRefresh) {
        	manager.handler.sendEmptyMessage(2);
        }
        // Reschedules every five minutes even when the broadcast was skipped.
        manager.handler.sendEmptyMessageDelayed(1, EpgUpdateManager.EPG_AUTO_REFRESH_INTERVAL);
	}

}
