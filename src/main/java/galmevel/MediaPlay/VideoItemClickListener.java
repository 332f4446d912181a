package galmevel.MediaPlay;

import android.view.View;
import android.widget.AdapterView;

import galmevel.model.ChannelInfo;

/**
 * Handles picks from both popups. source 7 marks the favourite list and 10 the all-channel list.
 * Picking the playing channel only closes the popups. currentItem and the title change only when
 * selectListener is set.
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
		ChannelInfo i = (ChannelInfo) owner.adapter.getItem(position);
		if (owner.favoritePopupMode)
		{
			i.referrer = 7;
		}
		else
		{
			i.referrer = 10;
		}

		if (owner.currentItem.id == i.id)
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
				owner.itemSelectListener.onItemSelected(i);
				owner.currentItem.copyFrom(i);
				owner.updateTitle();
			}
		}
	}
}
