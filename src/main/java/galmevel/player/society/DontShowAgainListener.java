/*
 * Closes a checkbox dialog and restarts the version check. When the box is checked, it stores
 * false under activity.promptShownKey and commits. It then resets the retry count and fetches
 * versionXmlUrl with code -5.
 */
package galmevel.player.society;

import android.content.SharedPreferences;
import android.view.View;

import galmevel.dialog.CustomDialog;

final class DontShowAgainListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	private final CustomDialog dialog;
	
	DontShowAgainListener(MainActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
        if (dialog.isCheckBoxChecked()) {
            SharedPreferences.Editor editor = activity.prefs.edit();
            editor.putBoolean(activity.promptShownKey, false);
            editor.commit();
        }
        activity.resetRetryCount();
        // Same versionXmlUrl and -5 as VersionRetryListener, dispatched after resetRetryCount.
        activity.fetcher.fetch(GalmevelApplication.versionXmlUrl, -5);
        dialog.dismiss();
	}

}
