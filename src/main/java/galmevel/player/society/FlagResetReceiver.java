/*
 * Resets PlaybackLauncher.playing to false for every broadcast it receives, whatever the intent
 * carries.
 */
package galmevel.player.society;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galmevel.util.PlaybackLauncher;

final class FlagResetReceiver extends BroadcastReceiver {
	
	final MainActivity activity;
	
	FlagResetReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent i) {
		PlaybackLauncher.playing = false;
	}

}
