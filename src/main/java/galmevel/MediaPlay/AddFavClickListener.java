/*
 * Adds the panel's current channel to the favourites when the list's add button is tapped, shows a
 * success or failure message, reloads the favourite list and hides the button.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.model.ChannelInfo;
import galmevel.player.society.R;
import galmevel.util.ChannelAdapter;
import galmevel.util.UserUtils;

final class AddFavClickListener implements View.OnClickListener
{
	final PlayerPanel	owner;

	AddFavClickListener(PlayerPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		ChannelInfo t = new ChannelInfo();
		t.copyFrom(owner.currentItem);
		boolean result = ChannelAdapter.addFavorite(t);
		String message;
		if (result)
		{
			message = owner.context.getString(R.string.addfav_success);
		}
		else
		{
			message = owner.context.getString(R.string.addfav_fail);
		}
		UserUtils.showMessageDialog(owner.context, message);
		owner.refreshFavorites();
		// The button is hidden after a failure too.
		owner.title_bt.setVisibility(View.GONE);
	}
}
