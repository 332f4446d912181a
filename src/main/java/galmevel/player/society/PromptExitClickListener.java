package galmevel.player.society;

import android.view.View;

final class PromptExitClickListener implements View.OnClickListener {
	final MessageHandler owner;

	PromptExitClickListener(MessageHandler messageHandler) {
		owner = messageHandler;
	}

	@Override
	public final void onClick(View view) {
		owner.activity.exiting = true;
		owner.activity.promptDialog.dismiss();
		owner.activity.finish();
	}
}
