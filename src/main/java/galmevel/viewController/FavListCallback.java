/*
 * Relays each list change from the favorites layout to every ListDataListener registered on the
 * panel; a null observer list is skipped.
 */
package galmevel.viewController;

import java.util.ArrayList;

final class FavListCallback extends ChannelListListener
{

	final FavPanel owner;

	FavListCallback(FavPanel panel)
	{
		super();
		this.owner = panel;
	}

	@Override
	public final void onListChanged(ArrayList channels)
	{
		if(this.owner.observers != null)
			for(int i = 0; i < this.owner.observers.size(); ++i)
			{
				((ListDataListener)this.owner.observers.get(i)).onDataChanged(channels);
			}

	}
}
