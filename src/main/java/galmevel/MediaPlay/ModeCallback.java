/*
 * Reacts to share results for MediaActivity. Results 1 and 3 enable signing and adopt the channel
 * as current only when it is live audio or video, and disable signing otherwise. Result 3 first
 * sets state 4 and portrait, and all other results are ignored.
 */
package galmevel.MediaPlay;

import android.content.pm.ActivityInfo;

import galmevel.model.ChannelInfo;
import galmevel.util.PlaybackLauncher;

final class ModeCallback implements ShareResultListener {
	final MediaActivity owner;

	ModeCallback(MediaActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onShareResult(ChannelInfo info, int result) {
		switch (result) {
		// Sets portrait and then falls through into case 1.
		case 3:
			owner.setState(4);
			owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		case 1:
			if (info.type == ChannelInfo.TYPE_LIVE_AUDIO
					|| info.type == ChannelInfo.TYPE_LIVE_VIDEO) {
				owner.weiboController.setSignEnabled(true);
				owner.setChannel(info);
				PlaybackLauncher.currentChannel = info;
			} else {
				owner.weiboController.setSignEnabled(false);
			}
			break;
		}
	}
}
