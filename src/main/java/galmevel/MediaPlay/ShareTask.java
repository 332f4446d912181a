/*
 * Background task that takes the controller's lock and stops playback unless the current stream
 * may continue. It then checks the channel and, on the UI thread, reports the result to the result
 * listener and the handler.
 */
package galmevel.MediaPlay;

import android.os.AsyncTask;
import android.os.Message;

import galmevel.model.ChannelInfo;
import galmevel.util.PlaybackLauncher;

public final class ShareTask extends AsyncTask {

	@Override
	protected final Object doInBackground(Object params[]) {

		return check();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Integer result = (Integer) obj;
		// Results 2 and 3 report 1 to the listener and send message 7, with arg1 set to 1 for
		// result 2 and 0 for result 3. Any other result reports 3 and sends no message.
		switch (result) {
		case 2:
		case 3:
			if (controller.resultListener != null)
				controller.resultListener.onShareResult(controller.channel, 1);
			Message msg = controller.handler.obtainMessage(7,
					result != 2 ? 0 : 1, -1);
			controller.handler.sendMessage(msg);
			break;
		default:
			if (controller.resultListener != null)
				controller.resultListener.onShareResult(controller.channel, 3);
			break;
		}
		super.onPostExecute(result);
	}

	public ShareTask(ShareController shareController) {
		super();
		controller = shareController;
	}

	final ShareController controller;

	private Integer check() {

		Integer result;
		// Holding the lock makes the stop and the channel check one step against other code that
		// uses the same lock.
		synchronized (controller.lock) {
			if (controller.controller.isPlaying()) {
				// Keeps streaming only in mode 1, for a channel of type other than 0 or 1, whose
				// url without its query is the shared url (sharedCurrent keeps it so).
				if ((controller.channel.type == ChannelInfo.TYPE_LIVE_VIDEO)
						|| (controller.channel.type == ChannelInfo.TYPE_VOD_VIDEO)
						|| (controller.controller.getMode() != 1)
						|| (PlayerController.sharedCurrent == null)
						|| (PlayerController.sharedCurrent.url == null)
						|| !controller.channel.url.split("\\?")[0]
								.equals(PlayerController.sharedCurrent.url)) {
					controller.controller.stop();
				}
			}
			PlaybackLauncher.playStarted = true;
			result = PlaybackLauncher.checkChannel(controller.channel,
					controller.activity);
		}
		return result;
	}

}
