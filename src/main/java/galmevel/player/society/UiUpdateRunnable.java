package galmevel.player.society;

final class UiUpdateRunnable implements Runnable {
	
	final StartupLoadTask task;
	
	UiUpdateRunnable(StartupLoadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		// Runs on the UI thread, posted by StartupLoadTask through runOnUiThread.
		task.activity.menuController.updateAccountIcon();
	}

}
