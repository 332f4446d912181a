/*
 * Opens the favourite list popup from the control bar's favourite button. It logs the tap, refuses
 * VOD audio channels with a message, and shows the loading spinner. It shows the add button, wired
 * to a FavAddListener, only when the current channel is not yet a favourite. The list adapter is
 * created once and kept on the panel, then refreshed, made the panel's active adapter and shown in
 * the popup.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.model.ChannelInfo;
import galmevel.player.society.R;
import galmevel.util.ChannelAdapter;
import galmevel.util.UserUtils;

final class FavClickListener implements View.OnClickListener
{
	final PlayerPanel	owner;

	FavClickListener(PlayerPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		if (owner.tracker != null)
		{
			owner.tracker.trackEvent("AudioInterface", "Fav", " " + owner.currentItem.url);
		}
		if (owner.currentItem.type == ChannelInfo.TYPE_VOD_AUDIO)
		{
			UserUtils.showMessageDialog(owner.context, owner.context.getString(R.string.can_not_access_to_the_database));
			return;
		}
		if (owner.progress != null)
		{
			owner.progress.setVisibility(View.VISIBLE);
		}
		if (owner.currentItem.type == ChannelInfo.TYPE_VOD_AUDIO)
		{
			owner.title_bt.setVisibility(View.GONE);
		}
		else
		{
			boolean contains = ChannelAdapter.isFavorite(owner.currentItem);
			if (contains)
			{
				//already in my fav list
				owner.title_bt.setVisibility(View.GONE);
			}
			else
			{
				owner.title_bt.setVisibility(View.VISIBLE);
				owner.title_bt.setOnClickListener(new FavAddListener(this));
			}
		}
		if (owner.listAdapter == null)
		{
			owner.listAdapter = new ChannelListAdapter(owner);
		}
		owner.refreshFavorites();
		owner.adapter = owner.listAdapter;
		owner.showFavPopup(v);
	}
}
