/*
 * Reacts to a tap on a channel row while no playback launch is busy. It either plays the channel
 * or opens it as an item, depending on the channel's urlStates.
 */
package galmevel.viewController;

import android.view.View;
import android.widget.AdapterView;

import galmevel.model.ChannelInfo;
import galmevel.util.PlaybackLauncher;

final class ChannelItemClickListener implements AdapterView.OnItemClickListener
{
	ChannelItemClickListener(ChannelListController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int i,
			long l)
	{
		if (!PlaybackLauncher.busy)
		{
			ChannelInfo channelInfo = null;
			if (controller.channelList != null)
			{
				channelInfo = (ChannelInfo) controller.leftAdapter
						.getChannels().get(i);
				// Rows whose urlStates is missing or empty, or whose status is 1, are ignored.
				if ((channelInfo.urlStates != null) && (0 < channelInfo.urlStates.length())
						&& (channelInfo.status != 1))
				{
					controller.mainActivity.saveScreenshot();

					if (controller.mainActivity != null)
					{
						controller.mainActivity.setLoadingVisible(true);
					}

					if (channelInfo.urlStates.equalsIgnoreCase("0"))
					{
						controller.mainActivity.mainView
								.play(channelInfo);
						return;
					} else
					{
						controller.mainActivity.mainView
								.openItem(channelInfo);
					}
					// Only the path for urlStates other than "0" reaches this line, since the play
					// branch returns first.
					channelInfo.playMode = 2;
				}
			}
		}
	}

	private final ChannelListController controller;
}
