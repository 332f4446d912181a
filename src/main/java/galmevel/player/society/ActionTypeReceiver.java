/*
 * Clears playback state when a broadcast's integer extra "action_type" equals 5.
 * PlaybackLauncher.playing becomes false and PlayerController.sharedCurrent becomes null.
 */
package galmevel.player.society;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galmevel.MediaPlay.PlayerController;
import galmevel.util.PlaybackLauncher;

final class ActionTypeReceiver extends BroadcastReceiver {
	
	final MainActivity activity;
	
	ActionTypeReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing extra reads as 0, so such broadcasts change nothing.
		int actionType = intent.getIntExtra("action_type", 0);
		if (actionType == 5) {
			PlaybackLauncher.playing = false;
			PlayerController.sharedCurrent = null;
		}
	}

}
