/*
 * Observer on the channel list adapter. Each onChanged logs when the controller's debugEnabled is
 * set, runs the base method and then calls setSwitcherOn(true) on the activity.
 */
package galmevel.viewController;

import android.database.DataSetObserver;
import android.util.Log;

/**
 * Any change in the channel list adapter sets the activity flag.
 */
final class ChannelAdapterObserver extends DataSetObserver
{
	final ChannelListController owner;
	
	ChannelAdapterObserver(ChannelListController controller)
	{
		super();
		this.owner = controller;
	}

	@Override
	public final void onChanged()
	{
		if(this.owner.debugEnabled)
			Log.w(this.owner.logTag, "mcplistAdapter.registerDataSetObserver");
			
		super.onChanged();
		this.owner.mainActivity.setSwitcherOn(true);
	}
}
