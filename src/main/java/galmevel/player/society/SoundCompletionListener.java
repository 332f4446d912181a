/*
 * Releases the owning WaterSoundTask's player when playback ends and nulls the field, so the next
 * play creates a new one.
 */
package galmevel.player.society;

import android.media.MediaPlayer;

final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final WaterSoundTask owner;
	
	SoundCompletionListener(WaterSoundTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onCompletion(MediaPlayer p) {
		if (this.owner.player != null) {
            this.owner.player.release();
            this.owner.player = null;
        }
	}

}
