/*
 * Closes the share dialog and shows the control bar again, undoing what showShareDialog hid.
 */
package galmevel.MediaPlay;

import android.view.View;

final class ShareExitListener implements View.OnClickListener
{
	final PlayerPanel	owner;

	ShareExitListener(PlayerPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(final View v)
	{
		owner.shareDialog.setVisibility(View.GONE);
		owner.controlLayout.setVisibility(View.VISIBLE);
	}
}
