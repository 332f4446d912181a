package galmevel.MediaPlay;

import android.view.View;

/**
 * Stop, done and only-chat on the controls, and back on the loading overlay: the stream stops and
 * the activity closes the player.
 */
final class PlayerExitListener implements View.OnClickListener {
	final ShareController owner;

	PlayerExitListener(ShareController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.stop();
		if (owner.callback != null)
			owner.callback.onDone();
	}
}
