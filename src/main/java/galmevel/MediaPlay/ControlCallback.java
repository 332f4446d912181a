/*
 * Adapts panel lifecycle events for MediaActivity. Each event posts message 115 so the handler
 * re-applies view visibility for the current mode, forwards the event to the optional
 * panelListener, then clears currentPanel. canExit simply reports whether the activity is in the
 * background.
 */
package galmevel.MediaPlay;

import galmevel.viewController.PanelLifecycle;

final class ControlCallback implements PanelLifecycle {
	final MediaActivity owner;

	ControlCallback(MediaActivity owner) {
		this.owner = owner;
	}

	public final boolean canExit() {
		return owner.inBackground;
	}

	public final void onEnter() {
		owner.handler.sendEmptyMessage(115);
		if (owner.panelListener != null) {
			owner.panelListener.onEnter();
		}
		owner.currentPanel = null;
	}

	public final void onExit() {
		owner.handler.sendEmptyMessage(115);
		if (owner.panelListener != null) {
			owner.panelListener.onExit();
		}
		owner.currentPanel = null;
	}

	public final void onRefresh() {
		owner.handler.sendEmptyMessage(115);
		if (owner.panelListener != null) {
			owner.panelListener.onRefresh();
		}
		owner.currentPanel = null;
	}
}
