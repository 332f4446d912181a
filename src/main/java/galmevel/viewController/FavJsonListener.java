/*
 * Stores each EPG update on the favorites panel and its layout right away. The update is applied,
 * which also cancels editing, only while the panel view is visible and the activity is neither
 * exiting nor stopped.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.player.society.EpgCallback;

import org.json.JSONObject;

final class FavJsonListener extends EpgCallback
{

	final FavPanel owner;

	FavJsonListener(FavPanel panel)
	{
		super();
		this.owner = panel;
	}

	@Override
	public final void onEpgUpdated(JSONObject epg)
	{
		this.owner.epgData = epg;
		this.owner.favLayout.setEpgData(this.owner.epgData);
		if(this.owner.getView().getVisibility() == View.VISIBLE && !this.owner.activity.exiting && !this.owner.activity.isStopped())
		{
			FavPanel.applyEpg(this.owner);
		}
	}
}
