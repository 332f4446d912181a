/*
 * Exit button used when a forced update is required. It sets exiting, closes the prompt and
 * finishes the activity.
 */
package galmevel.player.society;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class UpdateExitListener implements View.OnClickListener {
	
	final UpdatePromptTask host;
	
	private final CustomDialog dialog;
	
	UpdateExitListener(UpdatePromptTask host, CustomDialog dialog) {
		this.host = host;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
        host.activity.exiting = true;
        dialog.dismiss();
        host.activity.finish();
	}

}
