/*
 * Starts a FollowTask for the shown user; the button stays unclickable until
 * FollowTask.onPostExecute enables it again, so a tap cannot start a second request while one
 * runs.
 */
package galmevel.viewController;

import android.view.View;

/**
 * 关注按钮
 */
final class FollowClickListener implements View.OnClickListener {

	final WeiboUserView owner;

	@Override
	public final void onClick(View view) {
		owner.followButton.setClickable(false);
		(new FollowTask(owner)).execute(new Void[0]);
	}

	FollowClickListener(WeiboUserView weibouserview) {
		super();
		owner = weibouserview;
	}
}
