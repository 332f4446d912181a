/*
 * Drives the login flow of one OAuthView through three message codes. 305, posted by
 * OAuthWebViewClient when the callback URL arrives, starts a thread that fetches the profile; 306
 * and 307, posted by those threads, close the overlay after success or failure. Because the
 * handler is created with the view, these steps run on the thread that built it.
 */
package galmevel.viewController;

import android.os.Handler;
import android.os.Message;

import galmevel.player.society.R;
import galmevel.util.QqSession;
import galmevel.util.UserUtils;
import galmevel.util.WeiboSession;

final class OAuthHandler extends Handler {

	final OAuthView owner;

	OAuthHandler(OAuthView owner) {
		this.owner = owner;
	}

	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
			case 305: // 登录成功
				// loginType 1 fetches a Weibo profile and 2 a QQ profile; any other type starts
				// nothing, so no 306 or 307 follows.
				if (this.owner.loginType == 1) {
					(new WeiboLoginThread(this)).start();
				} else if (this.owner.loginType == 2) {
					(new QqLoginThread(this)).start();
				}
				break;

			case 306: // 获取用户信息成功
				// Clearing verifying lets the WebView load pages again if it is reused.
				owner.verifying = false;
				if (owner.webView != null) {
					owner.overlayLayout.removeView(owner.webView);
					owner.webView.stopLoading();
				}

				if (owner.listener != null) {
					owner.listener.onEnter();
				}

				owner.setVisible(false);
				break;

			case 307: // 登录失败
				owner.verifying = false;
				// The stored tokens for the failed login type are discarded.
				if (owner.loginType == 1) {
					WeiboSession.clearSession(owner.context);
				} else if (owner.loginType == 2) {
					QqSession.clearSession(owner.context);
				}

				if (owner.listener != null) {
					owner.listener.onExit();
				}

				if (owner.webView != null) {
					owner.overlayLayout.removeView(owner.webView);
					owner.webView.stopLoading();
				}

				// The failure dialog appears only when a listener exists and reports that it
				// cannot exit.
				if (owner.listener != null && !owner.listener.canExit()) {
					String notification = owner.context.getString(R.string.authorFailed);
					if (notification != null) {
						UserUtils.showMessageDialog(owner.context, notification);
					}
				}

				owner.setVisible(false);
				break;
		}

	}
}
