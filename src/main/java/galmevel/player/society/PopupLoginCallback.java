/*
 * Lifecycle callbacks of the sign-in panel that restore the main screen when the panel goes away.
 * Each transition makes vmainContent visible, shows the placeholder and clears the activity's
 * oauthView reference. canExit lets the panel go only while the activity is exiting.
 */
package galmevel.player.society;

import android.view.View;

import galmevel.viewController.PanelLifecycle;

final class PopupLoginCallback implements PanelLifecycle {
	
	final MainActivity activity;
	
	PopupLoginCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onEnter() {
        // All three transitions show the main content and placeholder and clear the sign-in view;
        // only onEnter resumes the current view.
        activity.vmainContent.setVisibility(View.VISIBLE);
        activity.setPlaceholderVisible(true);
        if (activity.currentView != null) activity.currentView.resume();
        activity.oauthView = null;
	}

	@Override
	public final boolean canExit() {
		// True only after an exit listener has set exiting; otherwise the panel reports that it
		// cannot exit.
		return activity.exiting;
	}

	@Override
	public final void onExit() {
		activity.vmainContent.setVisibility(View.VISIBLE);
        activity.setPlaceholderVisible(true);
        activity.oauthView = null;
	}

	@Override
	public final void onRefresh() {
		activity.vmainContent.setVisibility(View.VISIBLE);
        activity.setPlaceholderVisible(true);
        activity.oauthView = null;
	}
}
