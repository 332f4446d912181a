/*
 * Receives EPG updates: it stores the JSON in the controller's programInfo every time, but redraws
 * the title only while the controller is not paused.
 */
package galmevel.MediaPlay;

import org.json.JSONObject;

import galmevel.player.society.EpgCallback;

final class ProgramInfoCallback extends EpgCallback
{
	final ChannelVideoController owner;
	ProgramInfoCallback(ChannelVideoController owner)
	{
		this.owner = owner;
	}
	
	
    @Override
    public final void onEpgUpdated(JSONObject jsonObject)
    {
    	this.owner.programInfo = jsonObject;
        if (!this.owner.isPaused)
            this.owner.refreshTitle();
    }

}
