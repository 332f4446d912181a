/*
 * Retry button handler for a failed category load: it resumes the shared downloader, schedules a
 * UI message and resets the retry count. It then requests the category list again and closes the
 * prompt.
 */
package galmevel.player.society;

import android.view.View;

final class CategoryRetryListener implements View.OnClickListener {
	
	final MessageHandler host;
	
	CategoryRetryListener(MessageHandler host) {
		this.host = host;
	}

	@Override
	public final void onClick(View v) {
        // Same order as VersionRetryListener, but with message 1 and categoryUrl with -1.
        host.activity.app.getListLoader().setPaused(false);
        // The 20000 ms (20 s) message is queued before the request starts, so it is pending
        // however quickly the download finishes or fails.
        host.activity.uiHandler.sendEmptyMessageDelayed(1, 20000L);
        host.activity.resetRetryCount();
		host.activity.app.getListLoader().download(GalmevelApplication.categoryUrl, -1);
		host.activity.promptDialog.dismiss();
	}

}
