package galmevel.viewController;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * After the login check, stores the post's user id as userId, which showUserInfo hands to the
 * listener.
 */
final class ShowDetailClickListener implements OnClickListener {
	final WeiboContentController controller;

	ShowDetailClickListener(WeiboContentController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		if (controller.checkLogin()) {
			return;
		} else {
			controller.userId = controller.weiboData.getWeiboUserId();
			controller.showUserInfo();
		}
	}
}
