package galmevel.viewController;

import android.os.Handler;
import android.os.Message;

import galmevel.model.ChannelInfo;
import galmevel.player.society.R;
import galmevel.util.PlaybackLauncher;
import galmevel.util.UserUtils;

final class HomeHandler extends Handler {
	final HomeController home;

	int repeatCount = 0;

	HomeHandler(HomeController aThis) {
		super();
		home = aThis;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Drops queued copies of this message so only one runs.
		removeMessages(msg.what);
		switch (msg.what) {
		case 0:
			// No dialog while the activity is exiting.
			if (!home.mainActivity.exiting) {
				UserUtils.showMessageDialog(home.context, home.context.getString(R.string.no_network));
			}
			break;
		case 202:
			home.rootLayout.post(new PlayErrorRunnable(this));
			break;
		case 300:
			//轮询 直到退出播放器
			home.handler.removeMessages(300);
			// Polls every 300 ms while playing, at most 5 times. At 5 the count resets and polling
			// stops. When playback has ended the check runs once, and the count resets for the
			// next poll.
			if(!PlaybackLauncher.playing || repeatCount==5){
				if(repeatCount==5){
					repeatCount = 0;
					break;
				}
				repeatCount = 0;
				new ConnectCheckTask(home).execute(new ChannelInfo[] { PlaybackLauncher.currentChannel });
			} else {
				sendEmptyMessageDelayed(300, 300);
				repeatCount++;
			}
			break;
		}
	}
}
