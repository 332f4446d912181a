/*
 * Starts playback of one channel when the play button in its list row is clicked, showing the
 * activity's loading indicator first.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.model.ChannelInfo;
import galmevel.util.PlaybackLauncher;

final class ChannelClickListener implements View.OnClickListener {

	final ChannelListAdapter owner;
	private final ChannelInfo channel;

	ChannelClickListener(ChannelListAdapter owner, ChannelInfo channel) {
		this.owner = owner;
		this.channel = channel;
	}

	public final void onClick(View view) {
		// Clicks are ignored while PlaybackLauncher.busy is set or when the row was bound without
		// a channel.
		if (!PlaybackLauncher.busy && this.channel != null) {
			if (this.owner.owner.mainActivity != null) {
				this.owner.owner.mainActivity.setLoadingVisible(true); // 设置loading
			}
			this.owner.owner.play(this.channel);
		}
	}
}
