/*
 * Receiver for EPG updates; EpgHandler calls onEpgUpdated with the manager's current epgData.
 */
package galmevel.player.society;

import org.json.JSONObject;

public abstract class EpgCallback {
    public abstract void onEpgUpdated(JSONObject jsonObject);
}
