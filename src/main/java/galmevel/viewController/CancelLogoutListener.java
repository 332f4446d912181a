/*
 * Cancel button of the logout dialog: it dismisses the dialog that LogoutClickListener stored on
 * the user info view, if one is there.
 */
package galmevel.viewController;

import android.view.View;

final class CancelLogoutListener implements View.OnClickListener {
	final LogoutClickListener owner;
	CancelLogoutListener(LogoutClickListener owner)
	{
		this.owner=owner;
	}
	@Override
	public final void onClick(View v) {
		if(owner.owner.logoutDialog!=null)
			owner.owner.logoutDialog.dismiss();
	}
}
