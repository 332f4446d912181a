/*
 * Exit button for the given dialog. It sets the activity's exiting flag, dismisses the dialog and
 * finishes the activity, in that order.
 */
package galmevel.player.society;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class ExitListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	private final CustomDialog dialog;
	
	ExitListener(MainActivity activity, CustomDialog dialog) {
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
