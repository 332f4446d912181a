/*
 * Makes both login-panel tiles visible again when the user-info view reports it is done, undoing
 * the hide from opening it.
 */
package galmevel.viewController;

import android.view.View;

final class LoginPanelVisibilityListener implements OnDoneListener {
	final WeiboLoginPanel panel;

	LoginPanelVisibilityListener(WeiboLoginPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onDone() {
		panel.sinaBgLayout.setVisibility(View.VISIBLE);
		panel.qqBgLayout.setVisibility(View.VISIBLE);
	}
}
