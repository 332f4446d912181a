/*
 * Follows or unfollows the user shown in a WeiboUserView, choosing by its following flag.
 * doInBackground sends the request and keeps the result code. onPostExecute runs on the UI thread
 * and flips the flag only when that code equals WeiboService.successCode. On success it also
 * reloads the profile through UserLoadTask so the button label and counts match. It shows a toast
 * either way and makes the follow button clickable again.
 */
package galmevel.viewController;

import android.os.AsyncTask;
import android.widget.Toast;

import galmevel.model.ChannelInfo;
import galmevel.player.society.R;
import galmevel.weibo.WeiboService;

/**
 * 关注或取消关注任务类
 */
final class FollowTask extends AsyncTask {
	
	/**
	 * Only the field for the branch taken is written; the other keeps its default 0.
	 */
	private int followResult;
	private int unfollowResult;
	final WeiboUserView owner;

	@Override
	protected final Object doInBackground(Object[] params) {
		if (owner.dataSource != null && owner.user != null) {
			if (!owner.following) {
				followResult = WeiboService.followUser(owner.dataSource,
						owner.user.getAccount());
			} else {
				unfollowResult = WeiboService.unfollowUser(owner.dataSource,
						owner.user.getAccount());
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		// 关注
		if (!owner.following) {	
			if (this.followResult == WeiboService.successCode) {
				owner.following = true;
				new UserLoadTask(owner).execute(new ChannelInfo[0]);
				Toast.makeText(
						owner.context,
						owner.context.getString(R.string.follow_success),
						Toast.LENGTH_SHORT).show();
			} else {
				// On failure the flag is set to the value it already had, so the button state does
				// not change.
				owner.following = false;
				Toast.makeText(owner.context,
						owner.context.getString(R.string.follow_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
		// 取消关注
		else {
			if (this.unfollowResult == WeiboService.successCode) {
				owner.following = false;
				new UserLoadTask(owner).execute(new ChannelInfo[0]);
				Toast.makeText(
						owner.context,
						owner.context.getString(R.string.cancelfollow_success),
						Toast.LENGTH_SHORT).show();
			} else {
				owner.following = true;
				Toast.makeText(
						owner.context,
						owner.context.getString(R.string.cancelfollow_failed),
						Toast.LENGTH_SHORT).show();
			}
		}

		owner.followButton.setClickable(true);
	}

	private FollowTask(WeiboUserView weibouserview, byte byte0) {
		super();
		owner = weibouserview;
	}

	FollowTask(WeiboUserView weibouserview) {
		this(weibouserview, (byte) 0);
	}
}
