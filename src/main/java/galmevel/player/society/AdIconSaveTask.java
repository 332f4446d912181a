/*
 * Runs the two icon saves of categoryParser on the AsyncTask background thread, keeping them off
 * the UI thread; it reports no progress and no result.
 */
package galmevel.player.society;

import android.os.AsyncTask;

final class AdIconSaveTask extends AsyncTask<Object, Integer, Object> {
	
	final MainActivity activity;
	
	AdIconSaveTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// saveLoadingIcon() runs before saveRadioIcon(), both inside doInBackground; the result is always null.
		activity.categoryParser.saveLoadingIcon();
		activity.categoryParser.saveRadioIcon();
		return null;
	}

}
