/*
 * Every call builds a new OAuthView in the activity's container and replaces the activity's
 * currentPanel and panelListener. Only the latest sign-in is tracked.
 */
package galmevel.MediaPlay;

import galmevel.viewController.OAuthView;
import galmevel.viewController.PanelLifecycle;
import galmevel.viewController.PanelRegistry;

/**
 * Shows the sign-in page for the login type (1 Sina Weibo, 2 QQ Weibo) over the activity. The
 * registered panel hears the outcome through ControlCallback.
 */
final class PanelRegistryImpl implements PanelRegistry {
	final MediaActivity owner;

	PanelRegistryImpl(MediaActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void registerPanel(int loginType, PanelLifecycle lifecycle) {
		owner.panelListener = lifecycle;
		owner.currentPanel = new OAuthView(owner, owner.container);
		// The listener is set before startLogin, so the panel hears every result of this sign-in.
		owner.currentPanel.setListener(owner.panel);
		owner.currentPanel.startLogin(loginType);
	}
}
