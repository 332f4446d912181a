/*
 * A Runnable that calls the static MainActivity.updateCurrentView with the activity it was built
 * with; it keeps no other state.
 */
package galmevel.player.society;

final class LayoutReadyRunnable implements Runnable {
	
	final MainActivity activity;
	
	LayoutReadyRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Posted on the main layout; by the time it runs, showMainScreen has set currentView.
		MainActivity.updateCurrentView(activity);
	}
}
