/*
 * Opens the system wireless settings after the activity shows its notification, then closes the
 * dialog. FLAG_ACTIVITY_NO_HISTORY drops the settings screen from the back stack once the user
 * leaves it.
 */
package galmevel.player.society;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import galmevel.dialog.CustomDialog;

final class WirelessSettingsListener implements View.OnClickListener {

	final MainActivity activity;

	private final CustomDialog dialog;

	WirelessSettingsListener(MainActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		activity.showNotification();
		activity.startActivity(i);
		dialog.dismiss();
	}

}
