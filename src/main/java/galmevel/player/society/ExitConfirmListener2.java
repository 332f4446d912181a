package galmevel.player.society;

import android.view.View;

final class ExitConfirmListener2 implements View.OnClickListener {
	
	final MessageHandler host;
	
	ExitConfirmListener2(MessageHandler host) {
		this.host = host;
	}

	@Override
	public final void onClick(View v) {
        // exiting is set before finish so canExit() and UpdatePromptTask see the shutdown.
        host.activity.exiting = true;
        host.activity.promptDialog.dismiss();
        host.activity.finish();
	}

}
