/*
 * Exit button of the install-permission prompt. It sets exiting, dismisses the dialog and finishes
 * the activity without installing the downloaded APK.
 */
package galmevel.player.society;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class UpdateCancelListener implements View.OnClickListener {
	
	final ApkDownloadTask task;
	
	private final CustomDialog dialog;
	
	UpdateCancelListener(ApkDownloadTask task, CustomDialog dialog) {
		this.task = task;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
        task.activity.exiting = true;
        dialog.dismiss();
        task.activity.finish();
	}

}
