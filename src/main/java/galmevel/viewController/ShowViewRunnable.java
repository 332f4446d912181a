/*
 * Posted by WeiboUserView.onShow. The first run after loaded is cleared only sets loaded; later
 * runs make the panel visible and hide the busy indicator.
 */
package galmevel.viewController;

import android.view.View;

/**
 * 显示该视图
 */
final class ShowViewRunnable implements Runnable {

	final WeiboUserView owner;

	@Override
	public final void run() {
		if (!owner.loaded) {
			owner.loaded = true;
		} else {
			owner.getView().setVisibility(View.VISIBLE);
			owner.setBusy(false);
		}
	}

	ShowViewRunnable(WeiboUserView weibouserview) {
		super();
		owner = weibouserview;
	}
}
