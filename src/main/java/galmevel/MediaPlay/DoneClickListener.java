/*
 * Bound to the done button of layout 1: logs a Done event when both a tracker and a channel name
 * exist, stops the stream, then passes the click on to the panel's clickListener.
 */
package galmevel.MediaPlay;

import android.view.View;

final class DoneClickListener implements View.OnClickListener
{
	final PlayerPanel	owner;

	DoneClickListener(PlayerPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(final View v)
	{
		if (owner.tracker != null && owner.channelName != null)
		{
			owner.tracker.trackEvent("VideoInterface", "Done", owner.channelName);
		}
		if (owner.streamSource != null)
		{
			owner.streamSource.stop();
		}
		if (owner.clickListener != null)
		{
			owner.clickListener.onClick(v);
		}
	}
}
