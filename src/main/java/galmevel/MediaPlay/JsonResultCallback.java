/*
 * Stores each EPG update on the owning PlayerPanel's epgData, replacing the previous result.
 */
package galmevel.MediaPlay;

import org.json.JSONObject;

import galmevel.player.society.EpgCallback;

final class JsonResultCallback extends EpgCallback {
	final PlayerPanel panel;

	JsonResultCallback(PlayerPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onEpgUpdated(JSONObject result) {
		panel.epgData = result;
	}
}
