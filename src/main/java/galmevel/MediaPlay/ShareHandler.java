/*
 * Only ShareController's own messages arrive here. Any message other than 7, or a play result
 * other than 3, ends the retries.
 */
package galmevel.MediaPlay;

import android.os.Handler;
import android.os.Message;

/**
 * Message 7 from ShareTask: the channel's url is known, so its stream starts. While the last video
 * is still being released PlayerController answers 3, and the start is tried again a little later,
 * ten times at most (arg2 counts the tries from -1).
 */
final class ShareHandler extends Handler {
	final ShareController owner;

	ShareHandler(ShareController owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 7 && owner.controller.play(owner.channel) == 3 && msg.arg2 < 10)
			sendMessageDelayed(obtainMessage(7, msg.arg1, msg.arg2 + 1), 300);
	}
}
