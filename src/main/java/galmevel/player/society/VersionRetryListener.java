/*
 * Retry button handler for the version check that requests versionXmlUrl with id -5. Its steps run
 * in the same order as CategoryRetryListener and ConfigRetryListener, with the prompt closed last.
 */
package galmevel.player.society;

import android.view.View;

final class VersionRetryListener implements View.OnClickListener {
	
	final MessageHandler host;
	
	VersionRetryListener(MessageHandler host) {
		this.host = host;
	}

	@Override
	public final void onClick(View v) {
        // The loader is un-stopped before the load; message 7 follows 20000 ms (20 s) later.
        host.activity.app.getListLoader().setPaused(false);
        host.activity.uiHandler.sendEmptyMessageDelayed(7, 20000L);
        host.activity.resetRetryCount();
        host.activity.app.getListLoader().download(GalmevelApplication.versionXmlUrl, -5);
        host.activity.promptDialog.dismiss();
	}

}
