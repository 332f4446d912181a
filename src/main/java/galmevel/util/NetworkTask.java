package galmevel.util;

import android.os.AsyncTask;

public class NetworkTask extends AsyncTask {

	private final boolean enabled;

	private NetworkTask next;
	private boolean running;
	private boolean done;
	private NetworkTask lock;

	/**
	 * Runs on the worker thread, so loadData and sendWeibo run there too.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return doInBackground_();
	}

	public NetworkTask() {

		this.enabled = false;

		this.running = false;
		this.done = false;
	}

	public void loadData() {
	}

	public void sendWeibo() {
	}

	// Links this task and the given one to each other so that both share one lock.
	public final void setNext(NetworkTask task) {

		NetworkTask child = this;
		NetworkTask prev = task;
		while (prev != null && child.next != prev) {
			child.next = prev;
			child.lock = child;
			NetworkTask swap = child.next;
			prev = child;
			child = swap;
		}

		if (prev != null)
			child.lock = child.next;
	}

	// Of two linked tasks, the one finishing second runs both sendWeibo callbacks; the first
	// returns Boolean.FALSE, so that only the second reports, for both.
	private Object doInBackground_() {

		loadData();
		this.running = true;
		if (this.next != null) {
			// The shared lock makes checking the partner's state and setting done one step, so two
			// linked tasks cannot both take this path at once.
			synchronized (this.lock) {
				if (this.next.running && !this.next.done) {
					this.done = true;
				} else {
					return Boolean.FALSE;
				}
			}
			this.next.sendWeibo();
		}
		sendWeibo();
		return null;
	}

	/**
	 * The task that sent for both also reports for its partner, which was given Boolean.FALSE.
	 */
	@Override
	protected void onPostExecute(Object result) {
		if (done) {
			next.onPostExecute(null);
		}
	}
}
