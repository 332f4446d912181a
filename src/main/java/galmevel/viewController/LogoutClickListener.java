package galmevel.viewController;

import android.view.View;

import galmevel.player.society.R;
import galmevel.util.UserUtils;

/**
 * Opens the logout confirmation dialog for the owning view and keeps the dialog in logoutDialog so
 * either button can dismiss it.
 */
final class LogoutClickListener implements View.OnClickListener {
	final WeiboUserInfoView owner;
	LogoutClickListener(WeiboUserInfoView owner)
	{
		this.owner=owner;
	}
	@Override
	public final void onClick(View v) {
		View.OnClickListener ok=new ConfirmLogoutListener(this);
		View.OnClickListener cancle=new CancelLogoutListener(this);
		owner.logoutDialog=UserUtils.showConfirmDialog(owner.context, owner.context.getString(R.string.login_out), owner.context.getString(R.string.ok), ok, owner.context.getString(R.string.cancle), cancle);
	}
}
