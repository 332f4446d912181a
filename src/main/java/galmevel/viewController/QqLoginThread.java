/*
 * Completes a QQ login on a worker thread after OAuthHandler receives 305. Using the tokens stored
 * in QqSession by OAuthWebViewClient, it fetches the user's profile, copies its fields and avatar
 * into QqSession and saves it, posts 306 to OAuthView's handler, and then reports the user to the
 * app server.
 */
package galmevel.viewController;

import galmevel.util.ImageFileUtils;
import galmevel.util.QqSession;
import galmevel.util.ServerApi;
import galmevel.weibo.LoginResult;
import galmevel.weibo.TencentUser;
import galmevel.weibo2.TencentWeibo;
import galmevel.weibo2.WeiboException;

final class QqLoginThread extends Thread {

	final OAuthHandler owner;

	QqLoginThread(OAuthHandler owner) {
		this.owner = owner;
	}

	public final void run() {
		super.run();

		try {
			TencentWeibo tencentWeibo = new TencentWeibo();
			tencentWeibo.setOAuthToken(QqSession.accessToken, QqSession.accessTokenSecret);
			// Needs QqSession.accessToken and accessTokenSecret from the callback URL; without
			// them the request is made with whatever values are stored.
			LoginResult loginResult = new TencentUser(tencentWeibo.getUserInfo());
			QqSession.screenName = loginResult.getNickname();
			QqSession.location = loginResult.getLocation();
			QqSession.userSex = loginResult.getGender();
			// followerCount takes the following count and fansCount the followers count.
			QqSession.followerCount = loginResult.getFollowingCount();
			QqSession.weiboCount = loginResult.getPostCount();
			QqSession.fansCount = loginResult.getFollowersCount();
			String headIconUrl = loginResult.getAvatarUrl();
			// The avatar is downloaded twice: once to a file and once as a drawable for the
			// session.
			ImageFileUtils.downloadToFile(this.owner.owner.context, headIconUrl, "qqweibo_head.png");
			QqSession.headIcon = ImageFileUtils.downloadDrawable(headIconUrl);
			QqSession.saveSession();
			// 306 is posted before the server call, so the overlay closes without waiting for
			// ServerApi.getUserInfo.
			this.owner.owner.handler.sendEmptyMessage(306);
			ServerApi.getUserInfo(QqSession.userId, QqSession.screenName, headIconUrl, this.owner.owner.loginType, QqSession.openId,
					QqSession.accessToken, QqSession.accessTokenSecret);
		} catch (WeiboException e) {
			// A WeiboException makes OAuthHandler clear the QQ session and hide the overlay.
			this.owner.owner.handler.sendEmptyMessage(307);
		}

	}
}
