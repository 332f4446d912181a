/*
 * EPG update callback for HomeController that stores each update in home.epgData and asks
 * recentAdapter to redraw. When home is hidden, the data is only stored, and a later redraw of the
 * adapter picks it up.
 */
package galmevel.viewController;

import galmevel.player.society.EpgCallback;

import org.json.JSONObject;

final class HomeEpgListener extends EpgCallback {
	final HomeController home;

	HomeEpgListener(HomeController aThis) {
		super();
		home = aThis;
	}

	/**
	 * Always stores the new data. The recent list redraws only while home is shown and the data is
	 * non-null.
	 */
	@Override
	public final void onEpgUpdated(JSONObject data) {
		home.epgData = data;
		if (home.shown) {
			if (home.epgData != null) {
				home.recentAdapter.notifyDataSetChanged();
			}
		}

	}
}
