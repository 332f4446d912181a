/*
 * Plays the raw water sound once on a background thread at the ring stream's current volume. The
 * player field is shared with SoundCompletionListener, which releases and nulls it when playback
 * ends. On any error the player is released here instead.
 */
package galmevel.player.society;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;

final class WaterSoundTask extends AsyncTask<Void, Integer, Void> {
	
	final MainActivity activity;
    MediaPlayer player;
    private MediaPlayer.OnCompletionListener completionListener = new SoundCompletionListener(this);
	
	WaterSoundTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		return playSound();
	}

	private Void playSound() {
        try {
            // Reuses a player left over from an earlier run; otherwise creates one from
            // R.raw.water.
            if (this.player == null) this.player = MediaPlayer.create(this.activity, R.raw.water);
            this.player.setOnCompletionListener(completionListener);
            this.player.setLooping(false);
            AudioManager am = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
            int vol = am.getStreamVolume(AudioManager.STREAM_RING);
            this.player.setVolume(vol, vol);
            this.player.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.player != null) {
                this.player.release();
                this.player = null;
            }
        }
        return null;
	}

}
