/*
 * Forwards a cancel-button click to OAuthView.cancelLogin, which clears the current login session
 * and hides the overlay.
 */
package galmevel.viewController;

import android.view.View;

// 取消监听器
final class CancelClickListener implements View.OnClickListener {

	final OAuthView owner;

	CancelClickListener(OAuthView owner) {
		this.owner = owner;
	}

	public final void onClick(View view) {
		this.owner.cancelLogin();
	}
}
