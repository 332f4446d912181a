/*
 * Handler that collapses repeated redraw requests for the channel list screen.
 */
package galmevel.viewController;

import android.os.Handler;
import android.os.Message;

final class ChannelListHandler extends Handler
{
	ChannelListHandler(ChannelListController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message message)
	{
		// Dropping queued messages with the same what means three quick sends of 13 produce one
		// redraw, not three.
		removeMessages(message.what);
		switch (message.what)
		{
		default:
			break;

		// Redraws both lists only once epgData has arrived.
		case 13:
		{
			if (controller.epgData != null)
			{
				controller.leftAdapter.notifyDataSetChanged();
				controller.rightAdapter.notifyDataSetChanged();
			}

		}
		
		}

	}

	private final ChannelListController controller;
}
