/*
 * Exit button that first pauses the application's list loader, then sets exiting, dismisses the
 * dialog and finishes the activity.
 */
package galmevel.player.society;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class ExitAndStopListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	private final CustomDialog dialog;
	
	ExitAndStopListener(MainActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
        activity.app.getListLoader().setPaused(true);
        activity.exiting = true;
        dialog.dismiss();
        activity.finish();
	}

}
