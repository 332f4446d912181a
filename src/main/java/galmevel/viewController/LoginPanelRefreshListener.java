package galmevel.viewController;

/**
 * Re-runs the panel's refresh when the user-info view finishes, so both tiles redraw from the
 * current login state.
 */
final class LoginPanelRefreshListener implements OnFinishListener {
	final WeiboLoginPanel panel;

	LoginPanelRefreshListener(WeiboLoginPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onFinish() {
		panel.refresh();
	}
}
