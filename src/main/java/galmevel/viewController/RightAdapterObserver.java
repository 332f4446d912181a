package galmevel.viewController;

import android.database.DataSetObserver;
import android.util.Log;

/**
 * Any change in the right adapter sets the activity flag.
 */
final class RightAdapterObserver extends DataSetObserver
{

	final ChannelListController owner;

	RightAdapterObserver(ChannelListController controller)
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
		this.owner.mainActivity.setFlag(true);
	}
}
