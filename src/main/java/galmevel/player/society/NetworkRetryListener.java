/*
 * Retry button handler that asks the activity's fetcher for categoryUrl with id -1 and then closes
 * the prompt; it does not touch the shared downloader.
 */
package galmevel.player.society;

import android.view.View;

final class NetworkRetryListener implements View.OnClickListener {
	final MessageHandler owner;

	NetworkRetryListener(MessageHandler messageHandler) {
		owner = messageHandler;
	}

	@Override
	public final void onClick(View view) {
		owner.activity.fetcher.fetch(GalmevelApplication.categoryUrl, -1);
		owner.activity.promptDialog.dismiss();
	}
}
