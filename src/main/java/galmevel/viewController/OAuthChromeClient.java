/*
 * Handles a window.close from the login page: the WebView is detached and stopped, the listener is
 * asked to refresh, and the overlay is hidden.
 */
package galmevel.viewController;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class OAuthChromeClient extends WebChromeClient {

	final OAuthView owner;

	OAuthChromeClient(OAuthView owner) {
		this.owner = owner;
	}

	public final void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
		if (this.owner.webView != null) {
			this.owner.overlayLayout.removeView(this.owner.webView);
			this.owner.webView.stopLoading();
		}

		if (this.owner.listener != null) {
			this.owner.listener.onRefresh();
		}

		// Hiding also runs OAuthView.reset, which destroys the WebView and detaches the overlay.
		this.owner.setVisible(false);
	}
}
