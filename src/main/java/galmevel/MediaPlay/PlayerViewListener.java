package galmevel.MediaPlay;

import android.view.View;

import galmevel.viewController.PanelLifecycle;

final class PlayerViewListener implements PanelLifecycle
{
	final ChannelVideoController owner;
	
	PlayerViewListener(ChannelVideoController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onEnter()
	{
		// While loginPending is set, entering starts the sign task and restores the controls.
		// Otherwise it shows the share panel.
		if(this.owner.loginPending)
		{
			this.owner.startSignTask();	
			this.owner.controlLayer.setVisibility(View.VISIBLE);			
		}
		else
		{
			ChannelVideoController.toggleSharePanel(this.owner, true);
		}
	}

	@Override
	public final void onExit()
	{
		this.owner.controlLayer.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onRefresh()
	{
        this.owner.controlLayer.setVisibility(View.VISIBLE);
	}

	@Override
	public final boolean canExit()
	{
		// Always false.
		return false;
	}
}
