/*
 * Closes the login dialog when it is cancelled and shows the control layer again, which
 * SignClickListener hid before opening the dialog.
 */
package galmevel.MediaPlay;

import android.content.DialogInterface;
import android.view.View;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	final SignClickListener owner;
	
	DialogCancelListener(SignClickListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		this.owner.owner.actionDialog.dismiss();
		this.owner.owner.controlLayer.setVisibility(View.VISIBLE);
	}
}
