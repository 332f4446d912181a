package galmevel.MediaPlay;

import android.view.View;
import android.widget.AdapterView;

import galmevel.analytics.Analytics;
import galmevel.model.ChannelInfo;

/**
 * Handles picks from both popups. referrer 7 marks the favourite list and 10 the all-channel list.
 * Picking the playing channel only closes the popups. currentItem and the title change only when
 * itemSelectListener is set.
 */
final class VideoItemClickListener implements AdapterView.OnItemClickListener
{
	final PlayerPanel	owner;

	VideoItemClickListener(PlayerPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		ChannelInfo channel = (ChannelInfo) owner.adapter.getItem(position);
		if (owner.favoritePopupMode)
		{
			channel.referrer = Analytics.PLAYINGFAV;
		}
		else
		{
			channel.referrer = Analytics.PLAYINGALLCH;
		}

		if (owner.currentItem.id == channel.id)
		{
			owner.closePopups();
		}
		else
		{
			if (owner.videoPopup != null)
			{
				owner.videoPopup.dismiss();
			}
			if (owner.channelPopup != null)
			{
				owner.channelPopup.dismiss();
			}
			if (owner.itemSelectListener != null)
			{
				owner.itemSelectListener.onItemSelected(channel);
				owner.currentItem.copyFrom(channel);
				owner.updateTitle();
			}
		}
	}
}
