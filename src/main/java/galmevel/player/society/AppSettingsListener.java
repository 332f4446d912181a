/*
 * Handles the OK button of the install-permission prompt. It opens the system application settings
 * through startActivityForResult with request code 20, then closes the dialog.
 */
package galmevel.player.society;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import galmevel.dialog.CustomDialog;

final class AppSettingsListener implements View.OnClickListener {
	
	final ApkDownloadTask task;
	
	private final CustomDialog dialog;
	
	AppSettingsListener(ApkDownloadTask task, CustomDialog dialog) {
		this.task = task;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
        task.activity.startActivityForResult(intent, 20);
        dialog.dismiss();
	}

}
