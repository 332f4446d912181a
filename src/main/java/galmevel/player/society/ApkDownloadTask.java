/*
 * Downloads an update APK in the background and then decides what happens next. onPreExecute shows
 * the activity's progressBar if it exists, otherwise a non-cancellable ProgressDialog with a
 * cancel button. doInBackground calls MainActivity.downloadApk. onPostExecute hides whichever
 * indicator was shown and reads activity.apkDownloaded. After a failed download, a single OK
 * button exits the activity. After a successful one, the user is sent to application settings when
 * non-market installs are off; otherwise installApk runs with the stored apkName.
 */
package galmevel.player.society;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;

import galmevel.dialog.CustomDialog;

final class ApkDownloadTask extends AsyncTask<String, Integer, Void> {
	
	final MainActivity activity;
	/**
	 * Created only when the activity has no progressBar; onPostExecute and DownloadCancelListener
	 * both dismiss it.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Stays null until doInBackground returns from the download call, and installApk is reached
	 * only when it is set.
	 */
	private String apkName;
	
	ApkDownloadTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Void ret) {
        if (activity.progressBar != null) {
        	activity.progressBar.setVisibility(View.GONE);
        } else {
        	progressDialog.dismiss();
        }
        if (!activity.apkDownloaded) {
            CustomDialog dialog = new CustomDialog(activity, CustomDialog.ONEBUTTON);
            dialog.setTitleText(activity.getString(R.string.download_failed))
                    .setMessage(activity.getString(R.string.download_failed_prompt))
                    .setOkButton(activity.getString(R.string.ok), new DownloadFailedListener(this, dialog)).show();
            dialog.setCancelable(false);
        } else {
            boolean appInstallationAllowed = false;
            try {
                // If the setting is missing, the flag stays false and the settings prompt is
                // shown.
                appInstallationAllowed = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) != 0;
            } catch (Settings.SettingNotFoundException e) {

            }
            // While the activity is exiting, the prompt is skipped and installation is tried at
            // once.
            if (!activity.exiting && !appInstallationAllowed) {
                CustomDialog dialog = new CustomDialog(activity, CustomDialog.TWOBUTTON);
                dialog.setTitleText(activity.getString(R.string.prompt))
                        .setMessage(activity.getString(R.string.update_message))
                        .setOkButton(activity.getString(R.string.ok), new AppSettingsListener(this, dialog))
                        .setCancelButton(activity.getString(R.string.exit), new UpdateCancelListener(this, dialog)).show();
                dialog.setCancelable(false);
            } else {
                // start App Installer
                if (activity.apkDownloaded && apkName != null) {
                    MainActivity.installApk(activity, apkName);
                }
            }
        }
	}

	@Override
	protected final void onPreExecute() {
        if (activity.progressBar != null) {
        	activity.progressBar.setVisibility(View.VISIBLE);
        } else {
        	progressDialog = new ProgressDialog(activity);
            progressDialog.setButton(activity.getString(R.string.cancle), new DownloadCancelListener(this));
            progressDialog.setMessage(activity.getString(R.string.downloading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        super.onPreExecute();
	}

	@Override
	protected final Void doInBackground(String... params) {
        // params[0] is the package name and params[1] the path built by DownloadApkListener; both
        // must be supplied.
        MainActivity.downloadApk(activity, params[0], params[1]);
        apkName = params[0];
		return null;
	}

}
