package galmevel.player.society;

final class UiUpdateRunnable implements Runnable {
	
	final InitTask task;
	
	UiUpdateRunnable(InitTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		// Runs on the UI thread, posted by InitTask through runOnUiThread.
		task.activity.menuController.updateAccountIcon();
	}

}
