/*
 * Tied to the looper of the thread that built its EpgUpdateManager, and drives that manager's
 * refreshing. Message 1 starts a fetch thread when the timing checks pass. Message 2 passes
 * epgData to the one-shot callbacks, which are then cleared, and to the listeners, which are kept.
 */
package galmevel.player.society;

import android.os.Handler;
import android.os.Message;

final class EpgHandler extends Handler {
	
	final EpgUpdateManager manager;
	
	EpgHandler(EpgUpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
        	case 1: {
                long now = System.currentTimeMillis();
                // With the 300000 ms interval, a fetch less than 150000 ms ago skips this refresh;
                // lastFetchTime 0 always passes.
                if (now - manager.lastFetchTime < EpgUpdateManager.EPG_AUTO_REFRESH_INTERVAL / 2) break;
                // Also skips once no request has come for over 1200000 ms; no later message is
                // queued here, so refreshing pauses.
                if (manager.lastRequestTime > 0 && now - manager.lastRequestTime > 1200000L) break;
                removeMessages(1);
                // Only one fetch thread at a time, and none while stopped.
                if (!manager.stopped && !manager.fetching) {
                    manager.fetching = true;
                    new Thread(new EpgFetchTask(manager)).start();
                }
            }
            break;
        	case 2: {
        		if (manager.callbacks != null) {
        			for (int j = 0; j < manager.callbacks.size(); ++j) {
                        EpgCallback callback = (EpgCallback) manager.callbacks.get(j);
                        callback.onEpgUpdated(manager.epgData);
                    }
                    manager.callbacks.clear();
        		}
        		
        		if (manager.listeners != null) {
                    for (int j = 0; j < manager.listeners.size(); ++j) {
                        EpgCallback callback = (EpgCallback) manager.listeners.get(j);
                        callback.onEpgUpdated(manager.epgData);
                    }
                }
            }
            break;
        }
		super.handleMessage(msg);
	}

}
