/*
 * Cancel button of the download progress dialog. Only when the task can still be cancelled does it
 * close that dialog and finish the activity.
 */
package galmevel.player.society;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnClickListener {
	
	final ApkDownloadTask task;
	
	DownloadCancelListener(ApkDownloadTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (task.cancel(true)) {
        	task.progressDialog.dismiss();
        	task.activity.finish();
        }
	}

}
