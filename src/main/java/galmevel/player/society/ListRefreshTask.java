/*
 * Passes the first list argument to MainActivity.updateChannels with the argument 1, on a
 * background thread.
 */
package galmevel.player.society;

import android.os.AsyncTask;

import java.util.ArrayList;

final class ListRefreshTask extends AsyncTask<ArrayList, Void, Void> {
	
	final MainActivity activity;
	
	ListRefreshTask(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Void doInBackground(ArrayList... params) {
		MainActivity.updateChannels(activity, params[0], 1);
		return null;
	}
}
