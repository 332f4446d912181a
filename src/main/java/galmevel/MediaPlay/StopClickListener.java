/*
 * Handles the stop tap: it tracks an analytics event when both the tracker and channelId are set,
 * then passes the tapped view on to the controller's clickListener, if there is one.
 */
package galmevel.MediaPlay;

import android.view.View;

final class StopClickListener implements View.OnClickListener
{
	final ChannelVideoController owner;
	StopClickListener(ChannelVideoController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View view)
	{
		if (this.owner.analyticsTracker != null && this.owner.channelId != null)
		{
			this.owner.analyticsTracker.trackEvent("VideoInterface", "Stop", this.owner.channelId);
		}
		
		if (this.owner.clickListener != null)
		{
			this.owner.clickListener.onClick(view);
		}
	}

}
