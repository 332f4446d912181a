/*
 * Loads one user's profile for a WeiboUserView. loadUser runs in the background and fills
 * owner.user, owner.following and owner.ownProfile through the owner's WeiboApi. onPostExecute
 * then copies them into the views on the UI thread. The task is started by WeiboUserView.loadUser,
 * by the refresh button and by FollowTask after a successful follow change. Every run ends with
 * the busy indicator hidden, whether or not a user was loaded.
 */
package galmevel.viewController;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import galmevel.player.society.R;
import galmevel.util.ImageFileUtils;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;
import galmevel.weibo.WeiboService;
import galmevel.weibo2.SinaWeiboApi;
import galmevel.weibo2.TencentWeibo;
import galmevel.weibo2.WeiboException;

/**
 * 加载用户数据线程 
 */
final class UserLoadTask extends AsyncTask {

	final WeiboUserView owner;

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadUser();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Views are filled only when a user was loaded and the panel is visible. Otherwise they
		// keep their old contents.
		if (this.owner.user != null && this.owner.rootView.getVisibility() == View.VISIBLE) {
			if (owner.user != null) {
				owner.avatar.setImageDrawable(owner.user.getAvatar());
				owner.nameView.setText(owner.user.getNickname());
				owner.infoView.setText(owner.user.getIntroduction());
				owner.weiboCountView.setText(owner.user.getPostCount());
				owner.followCountView.setText(owner.user.getFollowingCount());
				owner.fansCountView.setText(owner.user.getFollowersCount());
				owner.addressView.setText((new StringBuilder(String.valueOf(owner.context.getString(R.string.label_address)))).append(owner.user.getLocation()).toString());
			}
			// The follow button is hidden on the user's own profile; otherwise its label follows
			// the following flag read in loadUser.
			if (!owner.ownProfile) {
				owner.followButton.setVisibility(View.VISIBLE);
				if (!owner.following) {
					owner.followButton.setText(owner.context.getString(R.string.btn_follow));
				} else {
					owner.followButton.setText(owner.context.getString(R.string.btn_already_follow));
				}
			} else {
				owner.followButton.setVisibility(View.GONE);
			}
		}
		owner.setBusy(false);
	}

	private UserLoadTask(WeiboUserView weibouserview, byte byte0) {
		super();
		owner = weibouserview;

	}

	UserLoadTask(WeiboUserView weibouserview) {
		this(weibouserview, (byte) 0);
	}

	private Void loadUser() {
		// Cleared first, so a failed fetch leaves user null and onPostExecute leaves the views as
		// they were.
		owner.user = null;
		Drawable drawbale = null;
		try {
			owner.user = WeiboService.fetchUserProfile(owner.dataSource,
					owner.userId);
			if (owner.user != null && owner.dataSource != null) {
				owner.following = owner.dataSource.isFollowing(owner.user
						.getAccount());

				// 判断是否自己微博
				if ((owner.dataSource instanceof SinaWeiboApi && owner.user
						.getAccount().equals(WeiboSession.uid))
						|| (owner.dataSource instanceof TencentWeibo && owner.user
								.getAccount().equals(QqSession.openId))) {
					// The profile counts as one's own when the API matches the session's service
					// and the account equals that session's uid (Sina) or openId (QQ).
					owner.ownProfile = true;
				} else {
					owner.ownProfile = false;
				}

				// Avatar order: the local head image cache first, then a download from the avatar
				// URL, then the app icon.
				drawbale = ImageFileUtils.loadHeadImage(owner.context, owner.user.getAccount());	

				if (drawbale != null) {
					owner.user.setAvatar(drawbale);
				} else {					
					drawbale = WeiboUserView.loadAvatar(owner.user.getAvatarUrl());	
					if (drawbale != null)
						owner.user.setAvatar(drawbale);
					else
						owner.user.setAvatar(owner.context.getResources().getDrawable(R.drawable.icon));
				}
			}
		} catch (WeiboException e) {
			e.printStackTrace();
		}

		return null;
	}
}
