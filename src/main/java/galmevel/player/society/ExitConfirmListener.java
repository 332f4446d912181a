/*
 * Has the same effect as ExitClickListener: exiting is set before finish, so code that checks the
 * flag sees the exit.
 */
package galmevel.player.society;

import android.view.View;

final class ExitConfirmListener implements View.OnClickListener {
	final MessageHandler owner;

	ExitConfirmListener(MessageHandler messageHandler) {
		owner = messageHandler;
	}

	@Override
	public final void onClick(View view) {
		owner.activity.exiting = true;
		owner.activity.promptDialog.dismiss();
		owner.activity.finish();
	}
}
