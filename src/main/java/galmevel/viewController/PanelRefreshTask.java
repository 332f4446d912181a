/*
 * Runnable posted by WeiboLoginPanel.refresh that closes the user-info view and redraws each tile
 * from its session. A signed-in platform gets its icon and logged-in background; otherwise the
 * icon is hidden and the plain background is set. It ends by hiding the loading indicator.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.player.society.R;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

final class PanelRefreshTask implements Runnable {
	final WeiboLoginPanel panel;

	PanelRefreshTask(WeiboLoginPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		panel.weiboManager.setVisible(false);
		if (WeiboSession.isLoggedIn()) {
			panel.sinaIcon.setVisibility(View.VISIBLE);
			panel.sinaBgLayout
					.setBackgroundResource(R.drawable.loginbg_weiboplatform_sina);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space in the tile layout.
			panel.sinaIcon.setVisibility(View.INVISIBLE);
			panel.sinaBgLayout
					.setBackgroundResource(R.drawable.bg_weiboplatform_sina);
		}
		if (QqSession.isLoggedIn()) {
			panel.qqIcon.setVisibility(View.VISIBLE);
			panel.qqBgLayout
					.setBackgroundResource(R.drawable.loginbg_weiboplatform_qq);
		} else {
			panel.qqIcon.setVisibility(View.INVISIBLE);
			panel.qqBgLayout
					.setBackgroundResource(R.drawable.bg_weiboplatform_qq);
		}
		panel.activity.setLoadingVisible(false);
	}
}
