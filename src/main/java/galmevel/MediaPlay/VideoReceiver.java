/*
 * Clears the owner's videoStarted flag on any broadcast it receives, letting the next video play()
 * start again instead of returning 3.
 */
package galmevel.MediaPlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class VideoReceiver extends BroadcastReceiver {
	final PlayerController owner;

	VideoReceiver(PlayerController owner) {
		this.owner = owner;
	}

	public final void onReceive(Context context, Intent intent) {
		owner.videoStarted = false;
	}
}
