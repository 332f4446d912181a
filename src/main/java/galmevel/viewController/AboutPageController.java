/*
 * Shows an about page in a WebView placed inside a ScrollView, and reloads it with the signed-in
 * user's id and name in the URL path. The constructor sets up the view and chrome clients and
 * leaves both views GONE. setVisible shows or hides the scroll container. refresh hides the
 * WebView and starts a new load, and nothing in this class sets the WebView back to VISIBLE. The
 * shown flag holds the last value passed to setVisible, and isShown returns it.
 */
package galmevel.viewController;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

public final class AboutPageController extends BaseController implements MoreView {
	String tag = "AboutController";

	boolean loaded = false;

	boolean shown = false;

	WebView webView;

	private WebChromeClient chromeClient = new JsAlertChromeClient(this);

	private WebViewClient viewClient = new WebPageClient(this);

	private ScrollView scrollView;

	Context context;

	MainActivity mainActivity;

	public AboutPageController(MainActivity mainActivity, Context context) {
		this.context = context;
		this.mainActivity = mainActivity;
		scrollView = new ScrollView(context);
		webView = new WebView(context);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// clearCache(false) clears only the in-memory cache and keeps the cached files on disk.
		webView.clearCache(false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		scrollView.addView(webView, lp);
		webView.setWebViewClient(viewClient);
		webView.setWebChromeClient(chromeClient);
		// Both views start GONE, and setVisible(true) reveals only the scroll container.
		webView.setVisibility(View.GONE);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		scrollView.setVisibility(View.GONE);
	}

	public final View getView() {
		return scrollView;
	}

	@Override
	public final void refresh() {
		if (webView != null) {
			webView.setVisibility(View.GONE);
			// The deviceType string resource becomes the last path segment.
			final String bname = context.getString(R.string.deviceType);
			String screenName = "0";
			String uid = "0";
			// The WeiboSession login takes priority. QqSession is used only when its userId is
			// non-blank and its screenName is set; otherwise uid and screenName stay "0".
			if (WeiboSession.screenName != null && WeiboSession.isLoggedIn()) {
				screenName = WeiboSession.screenName;
				uid = WeiboSession.uid + "";
			} else if (QqSession.userId != null && !QqSession.userId.trim().equals("")) {
				if (QqSession.screenName != null) {
					screenName = QqSession.screenName;
					uid = QqSession.userId;
				}
			}
			// Example: uid 42 and screen name amy give aboutUrl +
			// "/userid/42/username/amy/deviceid/" + bname. When signed out, both segments are "0".
			final String url = GalmevelApplication.aboutUrl + "/userid/" + uid + "/username/" + screenName + "/deviceid/" + bname;
			webView.loadUrl(url);
		}
	}

	@Override
	public final void setVisible(boolean visible) {
		shown = visible;
		if (visible) {
			scrollView.setVisibility(View.VISIBLE);
		} else {
			if (scrollView != null) {
				// Scrolling back to the top on hide makes the page open at its top the next time
				// it is shown.
				scrollView.scrollTo(0, 0);
			}
			if (webView != null) {
				webView.setVisibility(View.GONE);
				// Stops any load started by refresh so the hidden page does not keep loading.
				webView.stopLoading();
			}
			// Closes a soft keyboard that an input field in the page may have opened.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
			scrollView.setVisibility(View.GONE);
		}
	}

	public final boolean isShown() {
		return shown;
	}
}
