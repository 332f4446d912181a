/*
 * Handles the back button of the account page by hiding the loading indicator and the page, then
 * telling the close listener when one is set.
 */
package galmevel.viewController;

import android.view.View;

final class BackClickListener implements android.view.View.OnClickListener {

	final WeiboUserInfoView owner;

	@Override
	public final void onClick(View view) {
		owner.activity.setLoadingVisible(false);
		owner.setVisible(false);
		if (owner.closeListener != null) {
			owner.closeListener.onDone();
		}
	}

	BackClickListener(WeiboUserInfoView weibouserinfoview) {
		super();
		owner = weibouserinfoview;
	}
}
