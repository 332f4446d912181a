/*
 * On click, asks the activity's fetcher for the version file under request id -5, then dismisses
 * the activity's prompt dialog.
 */
package galmevel.player.society;

import android.view.View;

final class CheckVersionClickListener implements View.OnClickListener {
	final MessageHandler owner;

	CheckVersionClickListener(MessageHandler messageHandler) {
		owner = messageHandler;
	}

	@Override
	public final void onClick(View view) {
		owner.activity.fetcher.fetch(GalmevelApplication.versionXmlUrl, -5);
		owner.activity.promptDialog.dismiss();
	}
}
