/*
 * Releases the owner's MediaEngine on an AsyncTask worker thread, so PlayerController.stop() does
 * not block on it.
 */
package galmevel.MediaPlay;

import android.os.AsyncTask;

final class ReleaseTask extends AsyncTask<Object, Object, Object> {
	final PlayerController owner;

	ReleaseTask(PlayerController owner) {
		this.owner = owner;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		if (owner.engine != null)
			owner.engine.release();
		return null;
	}
}
