/*
 * Closes the activity's promptDialog and finishes the activity after setting its exiting flag.
 */
package galmevel.player.society;

import android.view.View;

final class ExitNoticeListener implements View.OnClickListener {
	
	final MessageHandler host;
	
	ExitNoticeListener(MessageHandler host) {
		this.host = host;
	}

	@Override
	public final void onClick(View v) {
        host.activity.exiting = true;
        host.activity.promptDialog.dismiss();
        host.activity.finish();
	}

}
