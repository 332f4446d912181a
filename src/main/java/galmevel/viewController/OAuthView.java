/*
 * Manages a full-screen login overlay that hosts a WebView for a Weibo or QQ web login and is
 * added to the parent ViewGroup when it is constructed. startLogin builds a new WebView with
 * OAuthWebViewClient and OAuthChromeClient attached and loads the login URL; those clients and
 * OAuthHandler then update this object's package-private fields as the flow proceeds. Hiding the
 * overlay through setVisible(false) resets it: the WebView is destroyed, the overlay is removed
 * from its parent and the listener is dropped.
 */
package galmevel.viewController;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.R;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

public final class OAuthView {

	/**
	 * Filled in by SmsNumberTask and never cleared here, so a number obtained earlier is used
	 * again by later runs.
	 */
	String smsNumber = null;
	Context context;
	PanelLifecycle listener;
	RelativeLayout overlayLayout;
	WebView webView;
	/**
	 * 1 selects WeiboSession and 2 selects QqSession wherever the session is cleared or filled.
	 */
	int loginType;
	/**
	 * Set once the page reaches an oauth_verifier URL; while it is true OAuthWebViewClient stops
	 * every further page load.
	 */
	boolean verifying = false;
	RelativeLayout bgLayout;
	/**
	 * Created on the constructing thread, so messages sent by the login threads are handled on
	 * that thread's looper.
	 */
	Handler handler = new OAuthHandler(this);
	private Button registerButton = null;
	private ProgressBar progressBar;
	private ViewGroup parent;
	private boolean visible = false;

	public OAuthView(Context context, ViewGroup parent) {
		this.context = context;
		this.parent = parent;
		this.overlayLayout = (RelativeLayout) View.inflate(this.context, R.layout.view_oauth, null);
		// The overlay stays hidden until setVisible(true).
		this.overlayLayout.setVisibility(View.GONE);
		this.bgLayout = (RelativeLayout) this.overlayLayout.findViewById(R.id.oauthbg);
		this.progressBar = (ProgressBar) this.overlayLayout.findViewById(R.id.oauthProgressBar);

		Button cancelButton = (Button) this.overlayLayout.findViewById(R.id.oauthcancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		this.registerButton = (Button) this.overlayLayout.findViewById(R.id.oauthregister);
		this.registerButton.setOnClickListener(new RegisterClickListener(this));

		// -1 fills the parent in both directions.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		parent.addView(this.overlayLayout, lp);
	}

	/**
	 * After reset the overlay is no longer in the parent, and nothing in this class adds it back,
	 * so showing it again needs a new OAuthView.
	 */
	public final void reset() {
		if (this.webView != null) {
			this.webView.destroy();
			this.webView = null;
		}

		if (this.parent != null && this.overlayLayout != null) {
			try {
				this.parent.removeView(this.overlayLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		this.listener = null;
	}

	public final void updateBackground(int layoutMode) {
		// 2 selects the landscape background and 1 the portrait one; any other value leaves the
		// background unchanged.
		if (layoutMode == 2) {
			this.bgLayout.setBackgroundResource(R.drawable.oauth_bg_land);
		} else if (layoutMode == 1) {
			this.bgLayout.setBackgroundResource(R.drawable.oauth_bg);
		}
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
		if (visible) {
			this.overlayLayout.setVisibility(View.VISIBLE);
		} else {
			// The progress bar is hidden before the overlay is hidden and reset.
			this.setProgressVisible(false);
			this.overlayLayout.setVisibility(View.GONE);
			this.reset();
		}

	}

	public final void cancelLogin() {
		// Drops whatever tokens OAuthWebViewClient may already have stored for the chosen login
		// type.
		if (this.loginType == 1) {
			WeiboSession.clearSession(this.context);
		} else if (this.loginType == 2) {
			QqSession.clearSession(this.context);
		}

		if (this.webView != null) {
			this.overlayLayout.removeView(this.webView);
			this.webView.stopLoading();
		}

		// The listener is notified before setVisible(false) runs reset, which sets it to null.
		if (this.listener != null) {
			this.listener.onRefresh();
		}

		this.setVisible(false);
	}

	final void setProgressVisible(boolean visible) {
		if (this.progressBar != null) {
			if (visible) {
				this.progressBar.setVisibility(android.view.View.VISIBLE);
				// Brought to front so it stays above a WebView added after the progress bar was
				// inflated.
				this.progressBar.bringToFront();
			} else {
				this.progressBar.setVisibility(android.view.View.GONE);
			}
		}

	}

	public final boolean handleBack(int keyCode) {
		boolean handled = true;
		// Back steps through the WebView's history while it is visible and has somewhere to go;
		// otherwise it cancels the login.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // Back键
			if (this.webView != null && this.webView.getVisibility() == View.VISIBLE && this.webView.canGoBack()) {
				this.webView.goBack();
			} else {
				this.cancelLogin();
			}
		} else {
			// Keys other than Back are left to the caller.
			handled = false;
		}

		return handled;
	}

	public final void startLogin(int loginType) {
		// Clearing verifying lets a new attempt load pages after an earlier one reached the
		// verifier step.
		this.verifying = false;
		this.loginType = loginType;
		this.webView = new WebView(this.context);
		this.webView.setWebViewClient(new OAuthWebViewClient(this));
		this.webView.setWebChromeClient(new OAuthChromeClient(this));
		this.webView.getSettings().setJavaScriptEnabled(true);
		// The fresh WebView's SSL choices, cache, form data, history and view are cleared before
		// the first load.
		this.webView.clearSslPreferences();
		this.webView.clearCache(true);
		this.webView.clearFormData();
		this.webView.clearHistory();
		this.webView.clearView();
		this.webView.setVisibility(View.GONE); // 先不显示
		// -2 wraps content; the rules place the WebView at the top and above the cancel bar.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ABOVE, R.id.oauthcancellayout);
		this.overlayLayout.addView(this.webView, lp);
		String loginUrl;
		// loginType 2 asks for usertype 4, which OAuthWebViewClient stores in QqSession; any other
		// type asks for usertype 3 and shows the SMS register button.
		if (loginType == 2) {
			this.registerButton.setVisibility(View.GONE);
			loginUrl = GalmevelApplication.weiboLoginUrl + "?usertype=4&callback=" + GalmevelApplication.weiboLoginCallbackUrl;
		} else {
			this.registerButton.setVisibility(View.VISIBLE);
			loginUrl = GalmevelApplication.weiboLoginUrl + "?usertype=3&callback=" + GalmevelApplication.weiboLoginCallbackUrl;
		}

		// The overlay and progress bar are shown before loading, and the WebView itself stays
		// hidden until onPageFinished.
		this.setVisible(true);
		this.setProgressVisible(true);
		this.bgLayout.setVisibility(View.VISIBLE);
		this.webView.loadUrl(loginUrl);
	}

	public final void setListener(PanelLifecycle listener) {
		this.listener = listener;
	}

}
