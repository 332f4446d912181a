/*
 * Reloads the shown user's profile: scrolls the page to the top, shows the busy indicator that
 * UserLoadTask.onPostExecute hides, then starts the load.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.model.ChannelInfo;

final class ProfileRefreshClickListener implements View.OnClickListener {

	final WeiboUserView owner;

	@Override
	public final void onClick(View view) {
		owner.scrollView.scrollTo(0, 0);
		owner.setBusy(true);
		(new UserLoadTask(owner)).execute(new ChannelInfo[0]);
	}

	ProfileRefreshClickListener(WeiboUserView weibouserview) {
		super();
		owner = weibouserview;
	}
}
