/*
 * Main-thread handler through which MediaActivity turns numeric message codes into state changes,
 * sharing actions and view visibility. Codes 111 and 116 stop sharing and set states 1 and 5, 112
 * sets state 2 and plays the current channel, 113 sets state 3 in landscape, 114 hides the three
 * main views, and 115 re-applies visibility from currentMode. The remaining listed codes show a
 * dialog and close sharing.
 */
package galmevel.MediaPlay;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.util.UserUtils;

final class MediaHandler extends Handler{
	final MediaActivity owner;
	
	MediaHandler(MediaActivity owner){
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Drops queued messages with the same code, so quick repeated sends, such as several 115
		// refreshes, run once.
		removeMessages(msg.what);
		switch (msg.what) {
		case 111:
			owner.shareController.stop();
			owner.setState(1);
			break;
		case 112:
			owner.setState(2);
			owner.shareController.play(new ChannelInfo[] { owner.channel });
			break;
		case 113:
			// switch to landscape
			owner.setState(3);
			owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 114:
			owner.channelView.setVisibility(View.GONE);
			owner.rootView.setVisibility(View.GONE);
			owner.playerLayout.setVisibility(View.GONE);

			break;
		// Modes 1 and 4 show the same views; any other mode outside 1 to 4 leaves visibility
		// unchanged.
		case 115: {
			// show the views that match the panel's display state
			if (owner.currentMode == 1) {
				owner.channelView.setVisibility(View.VISIBLE);
				owner.rootView.setVisibility(View.VISIBLE);
			} else if (owner.currentMode == 2) {
				owner.channelView.setVisibility(View.GONE);
				owner.playerLayout.setVisibility(View.VISIBLE);
				owner.rootView.setVisibility(View.VISIBLE);
			} else if (owner.currentMode == 3) {
				owner.rootView.setVisibility(View.GONE);
				owner.playerLayout.setVisibility(View.VISIBLE);
			} else if (owner.currentMode == 4) {
				owner.channelView.setVisibility(View.VISIBLE);
				owner.rootView.setVisibility(View.VISIBLE);
			} 
			break;
		}
		case 116:
			owner.shareController.stop();
			owner.setState(5);
			break;
		case 200:
		case 201:
		case 40025:
		case 40072:
		case 40309:
			// codes carrying a message string resource in arg1
			if (!owner.inBackground) {
				// Skipped entirely while in the background, leaving shareInProgress and the share
				// controller as they are.
				GalmevelApplication.shareInProgress = false;
				// arg1 is read as a string resource id, so senders must set it to one.
				UserUtils.showMessageDialog(owner,
						owner.getString(msg.arg1));
				SharePanel.onShareCodeChanged(msg.what);
				owner.shareController.close();			
			}
			break;
		}
	}
}
