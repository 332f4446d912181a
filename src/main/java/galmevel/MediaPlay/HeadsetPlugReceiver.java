/*
 * On a headset plug broadcast that carries a "state" extra of 0 or 1, sets the music stream back
 * to the volume MediaActivity saved when it was created. FLAG_REMOVE_SOUND_AND_VIBRATE drops any
 * queued sound or vibration. Any other state, or a missing extra, leaves the volume unchanged.
 */
package galmevel.MediaPlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class HeadsetPlugReceiver extends BroadcastReceiver {
	final MediaActivity activity;

	public HeadsetPlugReceiver(MediaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (intent.hasExtra("state")) {
			int state = intent.getIntExtra("state", 0);
			if (state == 0) {
				am.setStreamVolume(AudioManager.STREAM_MUSIC, MediaActivity.savedVolume,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			} else if (state == 1) {
				am.setStreamVolume(AudioManager.STREAM_MUSIC, MediaActivity.savedVolume,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		}
	}

}
