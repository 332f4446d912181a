/*
 * Starts the automatic update. It runs ApkDownloadTask with the package name and a path made of
 * the LivePrefix and subFolder strings, a slash and packageName plus ".apk", then closes the
 * prompt.
 */
package galmevel.player.society;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class DownloadApkListener implements View.OnClickListener {
	
	final UpdatePromptTask host;
	
	private final CustomDialog dialog;
	
	DownloadApkListener(UpdatePromptTask host, CustomDialog dialog) {
		this.host = host;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
        new ApkDownloadTask(host.activity)
                .execute(MainActivity.packageName, host.activity.getString(R.string.LivePrefix) + host.activity.getString(R.string.subFolder) + "/" + MainActivity.packageName + ".apk");
        dialog.dismiss();
	}

}
