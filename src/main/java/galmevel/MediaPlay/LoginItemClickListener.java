/*
 * Picking an account type in the sign-in dialog. The choice goes to panelRegistry together with
 * the controller's loginListener, and actionDialog is dismissed whichever row was tapped.
 */
package galmevel.MediaPlay;

import android.view.View;
import android.widget.AdapterView;

final class LoginItemClickListener implements AdapterView.OnItemClickListener
{
	final ChannelVideoController owner;
	
	LoginItemClickListener(ChannelVideoController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view,
			int position, long id)
	{

		// Rows 0 and 1 call login with 1 and 2. Any other row only closes the dialog.
		switch (position)
		{

		case 0:
			owner.panelRegistry.registerPanel(
					1, 
					this.owner.loginListener);
			break;

		case 1:
			owner.panelRegistry.registerPanel(
					2,
					this.owner.loginListener);
			break;

		default:
			break;
		}
		owner.actionDialog.dismiss();
	}
}
