package galmevel.player.society;

import android.view.View;

final class RequestUpdateClickListener implements View.OnClickListener {
	final MessageHandler owner;

	RequestUpdateClickListener(MessageHandler messageHandler) {
		owner = messageHandler;
	}

	@Override
	public final void onClick(View view) {
		owner.activity.fetcher.fetch(GalmevelApplication.versionXmlUrl, -1);
		owner.activity.promptDialog.dismiss();
	}
}
