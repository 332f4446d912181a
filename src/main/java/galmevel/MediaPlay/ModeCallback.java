package galmevel.MediaPlay;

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
		// Sets portrait (1) and then falls through into case 1.
		case 3:
			owner.setState(4);
			owner.setRequestedOrientation(1);
		case 1:
			// Only channel types 1 and 2 are playable.
			if (info.type == 2
					|| info.type == 1) {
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
