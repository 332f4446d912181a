package galmevel.player.society;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public final class EpgUpdateManager {
	
	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes between automatic fetches.
	 */
	public static final int EPG_AUTO_REFRESH_INTERVAL = 5 * 60 * 1000;

    Handler handler = new EpgHandler(this);
    /**
     * Four intervals are 1200000 ms, so data is stale after twenty minutes without a request.
     */
    private final int cacheTimeout = EPG_AUTO_REFRESH_INTERVAL * 4;
    long lastRequestTime = 0;
    JSONObject epgData;
    long lastFetchTime;
    /**
     * While true, no fetch thread starts and results are not broadcast; start() and requestEpg()
     * clear it.
     */
    boolean stopped = true;
    ArrayList callbacks;
    boolean fetching;

    public final JSONObject requestEpg(EpgCallback callback) {
        long now = System.currentTimeMillis();
        // Refetch when nothing is cached or the last request is over twenty minutes old;
        // lastRequestTime 0 means no request yet.
        if (epgData == null || lastRequestTime > 0 && now - lastRequestTime > cacheTimeout) {
            Log.w("EpgUpdateManager", "restart epg auto update");
            if (callbacks == null) callbacks = new ArrayList();
            // A one-shot callback that is cleared after the next update; listeners persist.
            if (callback != null) callbacks.add(callback);
            stopped = false;
            handler.sendEmptyMessage(1);
            // Returns null here; the callback receives data later through message 2, from a
            // fetch made at once (time 0), however recent the last one was.
            epgData = null;
            lastFetchTime = 0;
        }
        lastRequestTime = now;
        return epgData;
    }

    /** Keeps the callback for every later update, and returns what is held now. */
    public final JSONObject registerEpgCallback(EpgCallback callback) {
        if (listeners == null || !listeners.contains(callback)) addListener(callback);
        return requestEpg(null);
    }

    ArrayList listeners;

    public final boolean addListener(EpgCallback callback) {
        if (listeners == null) listeners = new ArrayList();
        return listeners.add(callback);
    }

    public final boolean removeListener(EpgCallback callback) {
        if (callback != null && listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                // Matched by identity; only the first occurrence is removed.
                if (listeners.get(i) == callback) {
                    listeners.remove(i);
                    return true;
                }
            }
        }
        return false;
    }
    
    public final void clearListeners() {
    	if (listeners != null) {
    		listeners.clear();
    	}
    }

    public final void start() {
        long now = System.currentTimeMillis();
        if (epgData == null || (lastRequestTime > 0 && (now - lastRequestTime) > cacheTimeout) || stopped) {
            handler.sendEmptyMessage(1);
        }
        stopped = false;
    }

    public final synchronized void stop() {
        handler.removeMessages(1);
        lastFetchTime = 0;
        epgData = null;
        stopped = true;
    }

}
