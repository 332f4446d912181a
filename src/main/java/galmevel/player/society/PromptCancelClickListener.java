package galmevel.player.society;

import android.view.View;

final class PromptCancelClickListener implements View.OnClickListener {
	final MessageHandler owner;

	PromptCancelClickListener(MessageHandler messageHandler) {
		owner = messageHandler;
	}

	@Override
	public final void onClick(View view) {
		owner.activity.exiting = true;
		owner.activity.promptDialog.dismiss();
		owner.activity.finish();
	}
}
