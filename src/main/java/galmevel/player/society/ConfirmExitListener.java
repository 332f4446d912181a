/*
 * Confirms exit from a dialog. It sets the activity's exiting flag before dismissing the dialog
 * and finishing the activity, so code that reads the flag during teardown sees it.
 */
package galmevel.player.society;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class ConfirmExitListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	private final CustomDialog dialog;
	
	ConfirmExitListener(MainActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
        activity.exiting = true;
        dialog.dismiss();
        activity.finish();
	}

}
