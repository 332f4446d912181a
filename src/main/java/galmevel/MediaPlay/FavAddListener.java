/*
 * Does the same as AddFavClickListener but is reached through a FavClickListener, so the panel is
 * owner.owner: it adds the current channel to the favourites, reports success or failure in a
 * dialog, reloads the list and hides the add button.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.model.ChannelInfo;
import galmevel.player.society.R;
import galmevel.util.ChannelAdapter;
import galmevel.util.UserUtils;

final class FavAddListener implements View.OnClickListener
{
	final FavClickListener	owner;

	FavAddListener(FavClickListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		ChannelInfo t = new ChannelInfo();
		t.copyFrom(owner.owner.currentItem);
		boolean result = ChannelAdapter.addFavorite(t);
		String message;
		if (result)
		{
			message = owner.owner.context.getString(R.string.addfav_success);
		}
		else
		{
			message = owner.owner.context.getString(R.string.addfav_fail);
		}
		UserUtils.showMessageDialog(owner.owner.context, message);
		owner.owner.refreshFavorites();
		owner.owner.title_bt.setVisibility(View.GONE);
	}
}
