/*
 * Zoom button of the audio panel. It logs an event when a channel name is known, switches the
 * panel between layout modes 1 and 2 by its zoomed flag, and reports the flipped flag to
 * booleanListener when one is set.
 */
package galmevel.MediaPlay;

import android.util.Log;
import android.view.View;

final class AudioZoomClickListener implements View.OnClickListener
{
	final PlayerPanel	owner;

	AudioZoomClickListener(PlayerPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		if (owner.tracker != null && owner.channelName != null)
		{
			owner.tracker.trackEvent("VideoInterface", "Zoom", owner.channelName);
		}
		// The layout is rebuilt from the old zoomed value, then the flag flips, so booleanListener
		// receives the new state.
		if (!owner.zoomed)
		{
			owner.setLayoutMode(2);
			Log.i("AudioController", "change");
		}
		else
		{
			owner.setLayoutMode(1);
		}
		owner.zoomed = !owner.zoomed;
		if (owner.booleanListener != null)
		{
			owner.booleanListener.onResult(owner.zoomed);
		}
	}
}
