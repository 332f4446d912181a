/*
 * Tries to start playback of a channel on a background thread through PlaybackLauncher.play,
 * passing HomeController's handler and activity. MainActivity input is disabled from onPreExecute
 * until onPostExecute, which also hides the loading indicator and shows a connection-failure
 * dialog unless play returned PLAY_SUCCESS.
 */
package galmevel.viewController;

import android.os.AsyncTask;

import galmevel.model.ChannelInfo;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.util.PlaybackLauncher;
import galmevel.util.UserUtils;

// 连接检测异步类
final class ConnectCheckTask extends AsyncTask {

	final HomeController owner;
	/**
	 * Starts as PLAY_ERROR so that a run given no channel is reported as a failure.
	 */
	private int connectResult = PlaybackLauncher.PLAY_ERROR;

	ConnectCheckTask(HomeController instance) {
		this.owner = instance;
	}

	protected final Object doInBackground(Object... vals) {
		// The varargs array must actually be a ChannelInfo[] for this cast to succeed; only its
		// first element is played.
		ChannelInfo[] channels = (ChannelInfo[]) vals;
		if (channels != null && channels.length > 0) {
			this.connectResult = PlaybackLauncher.play(channels[0], this.owner.handler, this.owner.mainActivity);
		}

		return null;
	}

	protected final void onPostExecute(Object val) {
		super.onPostExecute(val);
		if (this.connectResult != PlaybackLauncher.PLAY_SUCCESS) {
			MainActivity.inputEnabled = true;
			UserUtils.showMessageDialog(this.owner.context, this.owner.context.getString(R.string.conn_fail));
		}

		if (this.owner.mainActivity != null) {
			this.owner.mainActivity.setLoadingVisible(false); // 取消loading
		}

		// Input is re-enabled on success as well as on failure.
		MainActivity.inputEnabled = true;
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		MainActivity.inputEnabled = false;
	}
}
