/*
 * Closes the panel's popups when the favourite list's exit button is tapped.
 */
package galmevel.MediaPlay;

import android.view.View;

final class ExitClickListener implements View.OnClickListener
{
	final PlayerPanel	owner;

	ExitClickListener(PlayerPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.closePopups();
	}
}
