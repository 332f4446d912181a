/*
 * Lifecycle callback that WeiboLoginPanel.startLogin gives to the OAuth view while a sign-in runs.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.player.society.R;

/**
 * Restores the panel after the sign-in started by startLogin. Every path shows rootLayout and
 * the placeholder again, then clears the sign-in view.
 */
final class LoginResultCallback implements PanelLifecycle {
	final WeiboLoginPanel panel;

	LoginResultCallback(WeiboLoginPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean canExit() {
		// Exit is allowed only while the activity reports that it is exiting.
		return panel.activity.exiting;
	}

	@Override
	public void onEnter() {
		// onEnter also marks the tile for loginType as signed in, with its icon and logged-in
		// background: 1 is the Sina tile, 2 the QQ tile. Any other value changes neither tile.
		if (panel.loginType == 1) {
			panel.sinaIcon.setVisibility(View.VISIBLE);
			panel.sinaBgLayout.setBackgroundResource(R.drawable.loginbg_weiboplatform_sina);
		}
		if (panel.loginType == 2) {
			panel.qqIcon.setVisibility(View.VISIBLE);
			panel.qqBgLayout.setBackgroundResource(R.drawable.loginbg_weiboplatform_qq);
		}
		panel.rootLayout.setVisibility(View.VISIBLE);
		panel.activity.setPlaceholderVisible(true);
		panel.activity.clearOAuthView();
	}

	@Override
	public void onExit() {
		panel.rootLayout.setVisibility(View.VISIBLE);
		panel.activity.setPlaceholderVisible(true);
		panel.activity.clearOAuthView();
	}

	@Override
	public void onRefresh() {
		panel.rootLayout.setVisibility(View.VISIBLE);
		panel.activity.setPlaceholderVisible(true);
		panel.activity.clearOAuthView();
	}
}
