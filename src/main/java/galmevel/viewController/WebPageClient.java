/*
 * Web view callback for the about page. When a page finishes loading it hides the main activity's
 * loading indicator and shows and focuses the web view; load errors are only passed to the default
 * handler.
 */
package galmevel.viewController;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web页面客户端
 * 
 */
final class WebPageClient extends WebViewClient {

	final AboutPageController owner;

	WebPageClient(AboutPageController aboutpagecontroller) {
		super();
		owner = aboutpagecontroller;

	}

	@Override
	public final void onPageFinished(WebView webview, String s) {
		super.onPageFinished(webview, s);
		if (owner.mainActivity != null)
			owner.mainActivity.setLoadingVisible(false);
		if (owner.webView != null) {
			owner.webView.setVisibility(View.VISIBLE);
			owner.webView.requestFocus();
		}
	}

	@Override
	public final void onReceivedError(WebView webview, int i, String s, String s1) {
		super.onReceivedError(webview, i, s, s1);
	}
}
