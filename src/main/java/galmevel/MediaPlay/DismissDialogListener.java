/*
 * Exit-button handler of the login dialog: it dismisses the dialog and makes the control layer
 * visible again, as cancelling does.
 */
package galmevel.MediaPlay;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener
{

	final SignClickListener owner;
	
	DismissDialogListener(SignClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view)
	{
		this.owner.owner.actionDialog.dismiss();
		this.owner.owner.controlLayer.setVisibility(View.VISIBLE);
	}
}
