/*
 * Runnable that reloads the owning controller's data and then refreshes the cp adapter, the left
 * list's visibility and the loading indicator. It reads and writes the controller's fields and
 * views directly, so it belongs on the UI thread. Index and null errors raised while refreshing
 * are only logged, and only when debugging is on. After that, the root layout takes focus unless
 * the no-channel branch has already returned.
 */
package galmevel.viewController;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import galmevel.player.society.R;

final class ChannelListUpdater implements Runnable
{
	final ChannelListController owner;
	
	ChannelListUpdater(ChannelListController controller)
	{
		super();
		this.owner = controller;
	}

	@Override
	public final void run()
	{
		if(this.owner.debugEnabled)
			Log.i("TAG", "onViewStart:post run");
			
		// Reload runs before any adapter notification, so the refresh below reflects whatever
		// reload changed.
		this.owner.reload();
			
		try
		{
			this.owner.rightAdapter.notifyDataSetChanged();
			if(this.owner.debugEnabled)
				Log.i(this.owner.logTag, "getCurrentCp is " + this.owner.getCurrentCpId());
				
			// The no-channel toast appears only when the current cp differs from the clicked one
			// and leftList is not already invisible. This path returns early and skips the root
			// focus request.
			if(this.owner.getCurrentCpId() != this.owner.clickedCpId && this.owner.leftList.getVisibility() != View.INVISIBLE)
			{
				this.owner.leftLayout.setBackgroundResource(R.drawable.channel_bg);
				this.owner.mainActivity.setLoadingVisible(false);
				Toast.makeText(this.owner.mainActivity, this.owner.mainActivity.getResources().getString(R.string.nochannel), 0).show();
				return;
			}
			else
			{											
				if(this.owner.debugEnabled)
					Log.i(this.owner.logTag, "VISIBLE mChannellist");
					
				// 0 is View.VISIBLE.
				this.owner.leftList.setVisibility(0);
				this.owner.rightAdapter.notifyDataSetChanged();
				// Invalidating as well as notifying makes the list drop its current views and
				// rebuild them from the adapter.
				this.owner.rightAdapter.notifyDataSetInvalidated();
				// With a null or empty channel list, the loading indicator stays up.
				if(this.owner.channelList != null && this.owner.channelList.size() > 0)
					this.owner.mainActivity.setLoadingVisible(false);
			}
		}
		catch(IndexOutOfBoundsException e)
		{
			if(this.owner.debugEnabled)
				Log.e(this.owner.logTag, e.getLocalizedMessage());
		}
		catch(NullPointerException e)
		{
			if(this.owner.debugEnabled)
				Log.e(this.owner.logTag, "adapter is null");
		}
		this.owner.rootLayout.requestFocus();
	}
}
