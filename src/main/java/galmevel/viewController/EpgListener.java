/*
 * Receives EPG updates for the channel list controller. It stores the latest JSON on the owner
 * and, only while the controller is visible, sends message 13 to the controller's refresh handler.
 */
package galmevel.viewController;

import android.util.Log;

import galmevel.player.society.EpgCallback;

import org.json.JSONObject;

final class EpgListener extends EpgCallback
{
	final ChannelListController owner;
	
	EpgListener(ChannelListController controller)
	{
		super();
		this.owner = controller;
	}
	
	@Override
	public final void onEpgUpdated(JSONObject epg)
	{
		if(this.owner.debugEnabled)
			Log.i(this.owner.logTag, "OnNewEpg"); 
		
		this.owner.epgData = epg;
		if(owner.visibleFlag)
        {
	        this.owner.refreshHandler.sendEmptyMessage(13);
        }
	}
}
