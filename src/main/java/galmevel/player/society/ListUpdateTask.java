/*
 * Runs MainActivity.updateProviders with the first list argument on a background thread. Once that
 * call returns, it refreshes cpView on the UI thread.
 */
package galmevel.player.society;

import android.os.AsyncTask;

import java.util.ArrayList;

final class ListUpdateTask extends AsyncTask<ArrayList, Void, Void> {
	
	final MainActivity activity;
	
	ListUpdateTask(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final void onPostExecute(Void v) {
		// Runs after updateProviders has finished in doInBackground.
		activity.cpView.refresh();
		super.onPostExecute(v);
	}
	
	@Override
	protected final Void doInBackground(ArrayList... params) {
		MainActivity.updateProviders(activity, params[0]);
		return null;
	}
}
