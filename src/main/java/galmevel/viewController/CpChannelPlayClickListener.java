/*
 * Play button handler bound by CpChannelListAdapter for one row with that row's ChannelInfo copy.
 * It reaches the list controller through owner.owner and checks the launcher, the controller's
 * list and the channel's status. It then saves a screenshot, shows the loading indicator and asks
 * mainView to play.
 */
package galmevel.viewController;

import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import galmevel.model.ChannelInfo;
import galmevel.util.PlaybackLauncher;

/**
 * Starts playback of one channel from the channel list's play button.
 */
final class CpChannelPlayClickListener implements OnClickListener
{
	final CpChannelListAdapter owner;

	/**
	 * channel is the copy made in getView; the adapter has already filtered out status 1, and the
	 * click checks it again on the copy.
	 */
	CpChannelPlayClickListener(CpChannelListAdapter adapter, ChannelInfo channel)
	{
		super();
		this.channel = channel;
		this.owner = adapter;
	}

	private final ChannelInfo channel;

	@Override
	public final void onClick(View view)
	{
		if(this.owner.owner.debugEnabled)
			Log.i(this.owner.owner.logTag, "channel list onchat btn pressed");
		// Clicks are ignored while PlaybackLauncher is busy, when the channel list is null, or
		// when the channel's flag is 1.
		if(PlaybackLauncher.busy == false)
		{
			if(this.owner.owner.channelList != null)
			{
				if(this.channel.status != 1)
				{
					// The screenshot is taken before the loading indicator is shown and before
					// playback is requested.
					this.owner.owner.mainActivity.saveScreenshot();
                    if(this.owner.owner.mainActivity != null)
                        this.owner.owner.mainActivity.setLoadingVisible(true);
						
                    // The bound copy is played, so changes made to the list after binding do not
                    // change what plays.
                    this.owner.owner.mainActivity.mainView.play(this.channel);
				}
			}
		}
	}
}
