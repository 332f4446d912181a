/*
 * Works like ChannelAdapterObserver but watches the cp list adapter and calls the base onChanged
 * before the debug log; both end by calling setSwitcherOn(true).
 */
package galmevel.viewController;

import android.database.DataSetObserver;
import android.util.Log;

/**
 * Any change in the cp list adapter sets the activity flag.
 */
final class CpAdapterObserver extends DataSetObserver
{

	final ChannelListController owner;

	CpAdapterObserver(ChannelListController controller)
	{
		super();
		this.owner = controller;
	}

	@Override
	public final void onChanged()
	{
		super.onChanged();
		if(this.owner.debugEnabled)
			Log.w(this.owner.logTag, "mrightadapter.registerDataSetObserver");			
		this.owner.mainActivity.setSwitcherOn(true);
	}
}
