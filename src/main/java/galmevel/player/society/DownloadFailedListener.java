/*
 * OK button of the download-failed dialog, which cannot be cancelled. It sets exiting, dismisses
 * the dialog and finishes the activity.
 */
package galmevel.player.society;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class DownloadFailedListener implements View.OnClickListener {
	
	final ApkDownloadTask task;
	
	private final CustomDialog dialog;
	
	DownloadFailedListener(ApkDownloadTask task, CustomDialog dialog) {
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
