/*
 * Exit button for the activity's promptDialog: it dismisses that dialog and finishes the activity.
 */
package galmevel.player.society;

import android.view.View;

final class ExitDialogListener implements View.OnClickListener {
	
	final MessageHandler host;
	
	ExitDialogListener(MessageHandler host) {
		this.host = host;
	}

	@Override
	public final void onClick(View v) {
        // Flag exit first; PopupLoginCallback.canExit() returns this flag.
        host.activity.exiting = true;
        host.activity.promptDialog.dismiss();
        host.activity.finish();
	}

}
