/*
 * Click listener for a favorite row's play button; it passes its bound channel to the select
 * controller reached through the adapter's owning layout.
 */
package galmevel.viewController;

import android.view.View;
import android.view.View.OnClickListener;

import galmevel.model.ChannelInfo;

final class FavPlayClickListener implements OnClickListener
{

	final FavListAdapter owner;

	FavPlayClickListener(FavListAdapter adapter, ChannelInfo channel)
	{
		super();
		this.channel = channel;
		this.owner = adapter;
	}

	private final ChannelInfo channel;

	@Override
	public final void onClick(View view)
	{
		this.owner.owner.controller.onSelect(this.channel);
	}
}
