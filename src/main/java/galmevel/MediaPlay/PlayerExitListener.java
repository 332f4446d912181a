package galmevel.MediaPlay;

import android.view.View;

/**
 * Stop, done and only-chat on the controls, and back on the loading overlay: the stream stops and
 * the activity closes the player. The share text also comes here when the share panel opens, to
 * ask for the stream's picture strip, which only a decoding engine has: it closes nothing.
 */
final class PlayerExitListener implements View.OnClickListener {
	final ShareController owner;

	PlayerExitListener(ShareController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		if (v != null && v.getId() == ChannelVideoController.ID_SHARE_BUTTON)
			return;
		owner.stop();
		if (owner.callback != null)
			owner.callback.onDone();
	}
}
