package galmevel.player.society;

import android.os.AsyncTask;

final class StartupSyncTask extends AsyncTask<Object, Integer, Object> {
	
	final MainActivity activity;
	
	StartupSyncTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... pms) {
		// prepare() runs before load(), both inside doInBackground; the result is always null.
		activity.dbHelper.prepare();
		activity.dbHelper.load();
		return null;
	}

}
