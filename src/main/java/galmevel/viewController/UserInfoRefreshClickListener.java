/*
 * Starts a refresh of the signed-in account's profile: shows the loading indicator and disables
 * logout until RefreshHandler restores both, then runs UserInfoRefreshThread.
 */
package galmevel.viewController;

import android.view.View;

final class UserInfoRefreshClickListener implements android.view.View.OnClickListener {

	final WeiboUserInfoView owner;

	@Override
	public final void onClick(View view) {
		owner.activity.setLoadingVisible(true);
		owner.logoutButton.setEnabled(false);
		(new UserInfoRefreshThread(this)).start();
	}

	UserInfoRefreshClickListener(WeiboUserInfoView weibouserinfoview) {
		super();
		owner = weibouserinfoview;
	}
}
