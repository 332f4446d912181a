/*
 * Loads the saved sessions and user data at start-up on an AsyncTask worker thread, keeping that
 * work off the UI thread. It posts a UiUpdateRunnable built with this task only after all four
 * loads have returned. It returns null and reports no progress.
 */
package galmevel.player.society;

import android.os.AsyncTask;

import galmevel.util.QqSession;
import galmevel.util.UserUtils;
import galmevel.util.WeiboSession;

final class StartupLoadTask extends AsyncTask<Void, Void, Void> {
	
	final MainActivity activity;
	
	StartupLoadTask(MainActivity mainActivity) {
		this.activity = mainActivity;
	}
	
	@Override
	protected final Void doInBackground(Void... params) {
		// Loads both sessions, the device id and the user info, then hands the menu update to the UI
		// thread.
		WeiboSession.loadSession(activity);
		QqSession.loadSession(activity);
		UserUtils.loadDeviceId(activity);
		UserUtils.loadUserInfo();
		activity.runOnUiThread(new UiUpdateRunnable(this));
		return null;
	}
	
}
