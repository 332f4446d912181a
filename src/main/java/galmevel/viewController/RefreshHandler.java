package galmevel.viewController;

import android.os.Handler;
import android.os.Message;

/**
 * Handles the message sent by UserInfoRefreshThread by redrawing the account page from session
 * data, hiding the loading indicator and enabling logout again.
 */
final class RefreshHandler extends Handler {

	final WeiboUserInfoView owner;

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		owner.refreshViews();
		if (owner.activity != null)
			owner.activity.setLoadingVisible(false);
		owner.logoutButton.setEnabled(true);
	}

	RefreshHandler(WeiboUserInfoView weibouserinfoview) {
		super();
		owner = weibouserinfoview;
	}
}
