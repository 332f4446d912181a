/*
 * Closes the panel's popups when the all-channel list's exit button is tapped.
 */
package galmevel.MediaPlay;

import android.view.View;

final class ChannelExitListener implements View.OnClickListener
{
	final PlayerPanel	owner;

	ChannelExitListener(PlayerPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.closePopups();
	}
}
