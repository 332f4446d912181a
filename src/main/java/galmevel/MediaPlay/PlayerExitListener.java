/*
 * The share-button check comes first, so opening the share panel never stops the stream. The image
 * fetch runs on a new thread because it downloads over the network.
 */
package galmevel.MediaPlay;

import android.view.View;

/**
 * Stop, done and only-chat on the controls, and back on the loading overlay: the stream stops and
 * the activity closes the player. The share text also comes here when the share panel opens, to
 * fetch the channel's picture strip for it: it closes nothing.
 */
final class PlayerExitListener implements View.OnClickListener {
	final ShareController owner;

	PlayerExitListener(ShareController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		if (v != null && v.getId() == ChannelVideoController.ID_SHARE_BUTTON) {
			new Thread(new ShareImageTask(owner, owner.channel.shareImageUrl)).start();
			return;
		}
		owner.stop();
		// The stream is stopped even when no callback is set.
		if (owner.callback != null)
			owner.callback.onDone();
	}
}
