package galmevel.player.society;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class UpdateLaterListener implements View.OnClickListener {
	
	final UpdatePromptTask host;
	
	private final CustomDialog dialog;
	
	UpdateLaterListener(UpdatePromptTask host, CustomDialog dialog) {
		this.host = host;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
        // Unlike CategoryRetryListener, this neither un-stops the loader nor calls resetRetryCount;
        // message 1 follows after 20 s.
        host.activity.uiHandler.sendEmptyMessageDelayed(1, 20000L);
        ((GalmevelApplication) host.activity.getApplication()).getListLoader().download(GalmevelApplication.categoryUrl, -1);
	}

}
