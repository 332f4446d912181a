/*
 * Fetches the signed-in account's profile on a worker thread for the service chosen by sourceType
 * (1 Sina, 2 QQ). It copies nickname, location, gender and counts into that service's session
 * statics, downloads the avatar both to a file and as a drawable, and saves the session. Each run
 * stamps a new threadTag on the page and uses it as its own thread name. The refresh message is
 * sent only if the tag still matches, so a newer refresh, or hiding the page (which clears the
 * tag), drops this run's result.
 */
package galmevel.viewController;

import galmevel.util.ImageFileUtils;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;
import galmevel.weibo.LoginResult;
import galmevel.weibo.TencentUser;
import galmevel.weibo.TwitterUser;
import galmevel.weibo2.SinaWeiboApi;
import galmevel.weibo2.TencentWeibo;
import galmevel.weibo2.WeiboException;

final class UserInfoRefreshThread extends Thread {

	final UserInfoRefreshClickListener owner;

	@Override
	public final void run() {
		super.run();		
		// The tag is written before the request, so when two refreshes overlap only the later one
		// reports back.
		owner.owner.threadTag = "thread" + System.currentTimeMillis();
		setName(owner.owner.threadTag);
		try {
			// Sina
			if (owner.owner.sourceType == 1) {
				SinaWeiboApi sinaWeiboApi = new SinaWeiboApi();
				sinaWeiboApi.setOAuthToken(WeiboSession.accessToken,
						WeiboSession.accessTokenSecret);
				LoginResult twitterUser = new TwitterUser(
						sinaWeiboApi.getUserInfo());
				WeiboSession.screenName = twitterUser.getNickname();
				WeiboSession.location = twitterUser.getLocation();
				WeiboSession.userSex = twitterUser.getGender();
				// The service's following count is stored in followerCount and its follower count
				// in fansCount; refreshViews shows followerCount in the follow count field.
				WeiboSession.followerCount = twitterUser.getFollowingCount();
				WeiboSession.weiboCount = twitterUser.getPostCount();
				WeiboSession.fansCount = twitterUser.getFollowersCount();
				// 下载头像
				ImageFileUtils.downloadToFile(owner.owner.context, twitterUser.getAvatarUrl(), "sinaweibo_head.png");
				WeiboSession.headIcon = ImageFileUtils.downloadDrawable(twitterUser.getAvatarUrl());
				WeiboSession.saveSession();
			}
			// QQ
			else if (owner.owner.sourceType == 2) {
				TencentWeibo tencentWeibo = new TencentWeibo();
				tencentWeibo.setOAuthToken(QqSession.accessToken,
						QqSession.accessTokenSecret);
				LoginResult tencentUser = new TencentUser(
						tencentWeibo.getUserInfo());
				QqSession.screenName = tencentUser.getNickname();
				QqSession.location = tencentUser.getLocation();
				QqSession.userSex = tencentUser.getGender();
				QqSession.followerCount = tencentUser.getFollowingCount();
				QqSession.weiboCount = tencentUser.getPostCount();
				QqSession.fansCount = tencentUser.getFollowersCount();
				// 下载头像
				ImageFileUtils.downloadToFile(owner.owner.context, tencentUser.getAvatarUrl(), "qqweibo_head.png");
				QqSession.headIcon = ImageFileUtils.downloadDrawable(tencentUser.getAvatarUrl());
				QqSession.saveSession();
			}
			if (owner.owner.threadTag.equals(getName())) {
				// 发送刷新消息
				owner.owner.refreshHandler.sendEmptyMessage(0);
			}
		} catch (WeiboException we) {
			// A failed request keeps the session as it was; the page is still redrawn from it,
			// which ends the loading and enables logout again.
			if (owner.owner.threadTag.equals(getName())) {
				owner.owner.refreshHandler.sendEmptyMessage(0);
			}
		}
	}

	UserInfoRefreshThread(UserInfoRefreshClickListener userinforefreshclicklistener) {
		super();
		owner = userinforefreshclicklistener;

	}
}
