/*
 * Retry button handler for the config load. It requests firstConfigUrl, which onCreate sets to the
 * first configured address. A retry therefore starts again from the first server even after
 * nextConfigUrl has moved configUrl on.
 */
package galmevel.player.society;

import android.view.View;

final class ConfigRetryListener implements View.OnClickListener {
	
	final MessageHandler host;
	
	ConfigRetryListener(MessageHandler host) {
		this.host = host;
	}

	@Override
	public final void onClick(View v) {
        // The loader is restarted and message 8 is queued for 20000 ms (20 s) later, then the first
        // config URL is requested.
        host.activity.app.getListLoader().setPaused(false);
        host.activity.uiHandler.sendEmptyMessageDelayed(8, 20000L);
        host.activity.resetRetryCount();
        ((GalmevelApplication) host.activity.getApplication()).getListLoader().download(GalmevelApplication.firstConfigUrl, -7);
        host.activity.promptDialog.dismiss();
	}

}
