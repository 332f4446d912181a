/*
 * Watches page loads inside OAuthView's login WebView. A load of the callback URL that carries
 * user_id stores the returned ids and tokens in WeiboSession or QqSession and posts 305 to
 * OAuthView's handler. Reaching an oauth_verifier URL sets verifying, which swaps the WebView for
 * the background and progress bar and stops further loads; otherwise each finished page shows the
 * WebView again.
 */
package galmevel.viewController;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import galmevel.player.society.GalmevelApplication;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

final class OAuthWebViewClient extends WebViewClient {

	final OAuthView owner;

	OAuthWebViewClient(OAuthView owner) {
		this.owner = owner;
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load every URL itself, so each one passes through
		// onPageStarted.
		return false;
	}

	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (url.startsWith(GalmevelApplication.weiboLoginCallbackUrl) && url.contains("user_id")) {
			Uri uri = Uri.parse(url);
			String userId = uri.getQueryParameter("user_id");
			String usertype = uri.getQueryParameter("user_type");
			String thirdPartyId = uri.getQueryParameter("third_id");
			String accessToken = uri.getQueryParameter("oauth_token");
			String accessTokenSecret = uri.getQueryParameter("oauth_token_secret");
			// user_type 3 matches the usertype=3 URL from startLogin and fills WeiboSession, 4
			// fills QqSession; any other value stores nothing but still posts 305.
			if (usertype.equals("3")) {
				WeiboSession.uid = thirdPartyId;
				WeiboSession.accessToken = accessToken;
				WeiboSession.accessTokenSecret = accessTokenSecret;
				WeiboSession.userId = userId;
			} else if (usertype.equals("4")) {
				QqSession.openId = thirdPartyId;
				QqSession.accessToken = accessToken;
				QqSession.accessTokenSecret = accessTokenSecret;
				QqSession.userId = userId;
			}

			this.owner.handler.sendEmptyMessage(305);
		} else if (this.owner.verifying) {
			// Once verifying, each page that starts is stopped, leaving only the progress view on
			// screen.
			this.owner.webView.stopLoading();
		} else {
			if (url.contains("oauth_verifier")) {
				this.owner.verifying = true;
				// 8 hides the WebView and 0 shows the background layout.
				this.owner.webView.setVisibility(8);
				this.owner.bgLayout.setVisibility(0);
				this.owner.setProgressVisible(true);
			}
			// The soft keyboard is closed on every other page start so it does not stay over the
			// next page.
			InputMethodManager inputMethodManager = (InputMethodManager) this.owner.context.getSystemService("input_method");
			inputMethodManager.hideSoftInputFromWindow(this.owner.webView.getWindowToken(), 0);
		}
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (this.owner.verifying) {
			// While verifying the finished page is not shown.
			this.owner.webView.stopLoading();
		} else {
			// The page is shown in place of the background, and the WebView takes focus for key
			// input.
			this.owner.bgLayout.setVisibility(8);
			this.owner.webView.setVisibility(0);
			this.owner.setProgressVisible(false);
			this.owner.webView.requestFocus();
		}
	}
}
