/*
 * Shows the playback error message from a posted runnable, reaching the home controller's context
 * and handler through the HomeHandler it was built with.
 */
package galmevel.viewController;

import galmevel.util.PlaybackLauncher;

final class PlayErrorRunnable implements Runnable {
	final HomeHandler handler;

	PlayErrorRunnable(HomeHandler aThis) {
		handler = aThis;
	}

	/**
	 * Runs on the UI thread through post and hands over home's handler.
	 */
	@Override
	public final void run() {
		PlaybackLauncher.showErrorMessage(handler.home.context, handler.home.handler);
	}
}
