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
		home.userInfo = data;
		if (home.favShown) {
			if (home.userInfo != null) {
				home.recentAdapter.notifyDataSetChanged();
			}
		}

	}
}
