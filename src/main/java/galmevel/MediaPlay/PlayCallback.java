/*
 * Handles a user's channel choice by building a play list led by the chosen channel. It moves
 * MediaActivity from state 1 to 2 or from 5 to 6, leaving other states alone, and hands the list
 * to the share controller.
 */
package galmevel.MediaPlay;

import galmevel.model.ChannelInfo;
import galmevel.viewController.ChannelChosenListener;

final class PlayCallback implements ChannelChosenListener {
	final MediaActivity owner;

	PlayCallback(MediaActivity owner) {
		this.owner = owner;
	}

	public final void onChannelChosen(ChannelInfo info) {
		// search for the first channel of type 2 or 1
		ChannelInfo infos[] = owner.shareController.getChannels();
		int oldChannelIndex = -1;
		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				if ((infos[i].type) == ChannelInfo.TYPE_LIVE_VIDEO
						|| (infos[i].type == ChannelInfo.TYPE_LIVE_AUDIO)) {
					oldChannelIndex = i;
					break;
				}
			}
		}
		// Example: held channels [vod, live audio] give index 1 and the list [info, live audio];
		// with no held live channel the list is just [info].
		ChannelInfo playList[];
		if (oldChannelIndex < 0 || oldChannelIndex >= infos.length) {
			// just play the selected channel.
			playList = new ChannelInfo[1];
			playList[0] = info;
		} else {
			// choose the selected channel to be first.
			playList = new ChannelInfo[2];
			playList[0] = info;
			playList[1] = infos[oldChannelIndex];
		}
		switch (owner.currentMode) {
		case 1:
			owner.setState(2);
			break;
		case 5:
			owner.setState(6);
			break;
		}
		owner.shareController.play(playList);
	}
}
