package galmevel.player.society;

import galmevel.util.QqSession;
import galmevel.util.UserUtils;
import galmevel.util.WeiboSession;

final class InitTask implements Runnable {
	
	final MainActivity activity;
	
	InitTask(MainActivity mainActivity) {
		this.activity = mainActivity;
	}
	
	@Override
	public final void run() {
		// Loads both sessions and the user info, then hands the menu update to the UI thread.
		WeiboSession.loadSession(activity);
		QqSession.loadSession(activity);
		UserUtils.loadUserInfo();
		activity.runOnUiThread(new UiUpdateRunnable(this));
	}
	
}
