/*
 * Background task whose doInBackground does nothing and returns null; it only holds the activity.
 */
package galmevel.player.society;

import android.os.AsyncTask;

final class EmptyTask extends AsyncTask<Void, Void, Void> {
	
	final MainActivity activity;
	
	EmptyTask(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Void doInBackground(Void... params) {
		return null;
	}
}
