/*
 * Runnable that reloads the activity's mainView on whatever thread runs it.
 */
package galmevel.player.society;

final class RefreshRunnable implements Runnable {
	
	final MainActivity activity;
	
	RefreshRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.mainView.reload();
	}
}
