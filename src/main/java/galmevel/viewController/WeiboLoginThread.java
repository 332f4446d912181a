/*
 * Completes a Weibo login on a worker thread after OAuthHandler receives 305. Using the tokens and
 * uid stored in WeiboSession by OAuthWebViewClient, it fetches the user's profile, copies its
 * fields and avatar into WeiboSession and saves it, posts 306 to OAuthView's handler, and then
 * reports the user to the app server.
 */
package galmevel.viewController;

import galmevel.util.ImageFileUtils;
import galmevel.util.ServerApi;
import galmevel.util.WeiboSession;
import galmevel.weibo.LoginResult;
import galmevel.weibo.TwitterUser;
import galmevel.weibo2.ResponseException;
import galmevel.weibo2.SinaWeiboApi;

final class WeiboLoginThread extends Thread {

	final OAuthHandler owner;

	WeiboLoginThread(OAuthHandler owner) {
		this.owner = owner;
	}

	public final void run() {
		super.run();

		try {
			SinaWeiboApi sinaWeiboApi = new SinaWeiboApi();
			sinaWeiboApi.setOAuthToken(WeiboSession.accessToken, WeiboSession.accessTokenSecret);
			// The profile is looked up by WeiboSession.uid, the third_id value from the callback
			// URL.
			LoginResult twitterUser = new TwitterUser(sinaWeiboApi.getUserShow(WeiboSession.uid));
			WeiboSession.screenName = twitterUser.getNickname();
			WeiboSession.location = twitterUser.getLocation();
			WeiboSession.userSex = twitterUser.getGender();
			// followerCount takes the following count and fansCount the followers count.
			WeiboSession.followerCount = twitterUser.getFollowingCount();
			WeiboSession.weiboCount = twitterUser.getPostCount();
			WeiboSession.fansCount = twitterUser.getFollowersCount();
			String headIconUrl = twitterUser.getAvatarUrl();
			// The avatar is saved to a file and also loaded as a drawable for the session.
			ImageFileUtils.downloadToFile(this.owner.owner.context, headIconUrl, "sinaweibo_head.png");
			WeiboSession.headIcon = ImageFileUtils.downloadDrawable(headIconUrl);
			WeiboSession.saveSession();
			// 306 closes the overlay before the server call, so the UI does not wait for
			// ServerApi.getUserInfo.
			this.owner.owner.handler.sendEmptyMessage(306);
			ServerApi.getUserInfo(WeiboSession.userId, WeiboSession.screenName, headIconUrl, this.owner.owner.loginType, WeiboSession.uid,
					WeiboSession.accessToken, WeiboSession.accessTokenSecret);
		} catch (ResponseException e) {
			e.printStackTrace();
			// A ResponseException is logged, and 307 makes OAuthHandler clear the Weibo session
			// and hide the overlay.
			this.owner.owner.handler.sendEmptyMessage(307);
		}

	}
}
