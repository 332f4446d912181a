/*
 * Confirm button of the logout dialog. It clears the Sina (type 1) or QQ (type 2) session of the
 * user info view reached through LogoutClickListener, then tells that view's finish listener.
 * Finally it hides the view, dismisses the dialog and shows the activity placeholder.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

final class ConfirmLogoutListener implements View.OnClickListener {
	final LogoutClickListener owner;
	ConfirmLogoutListener(LogoutClickListener owner)
	{
		this.owner=owner;
	}
	@Override
	public final void onClick(View v) {
		if(owner.owner.sourceType==1)
		{
			//去掉sina session
			WeiboSession.clearSession(owner.owner.context);
		}
		else if(owner.owner.sourceType==2)
		{
			//去掉qq session
			QqSession.clearSession(owner.owner.context);
		}
		if(owner.owner.listener!=null)
			owner.owner.listener.onFinish();
		owner.owner.setVisible(false);
		if(owner.owner.logoutDialog!=null)
		{
			owner.owner.logoutDialog.dismiss();
		}
		owner.owner.activity.setPlaceholderVisible(true);
	}
}
