/*
 * Implements PanelLifecycle for WeiboController, sharing the signDialogShowing flag with
 * SignDialogExitListener, which clears it when the dialog closes.
 */
package galmevel.viewController;

import galmevel.MediaPlay.MediaActivity;

/**
 * onEnter starts signing only when the login dialog led here, and otherwise re-shows the current
 * panel. Refresh and exit just clear the flag so the dialog can open again.
 */
final class WeiboLoginListener implements PanelLifecycle {
  WeiboLoginListener(WeiboController controller) {
    this.controller = controller;
  }

  @Override
  public final void onEnter() {
    if (controller.signDialogShowing) {
    	// The flag is cleared right after startSignTask, so a later onEnter re-shows the current
    	// panel instead of signing again.
    	controller.startSignTask();
    	controller.signDialogShowing = false;
    } else {
      if (controller.currentPanel != null) {
    	  controller.currentPanel.onShow();
      }
    }
  }

  @Override
  public final boolean canExit() {
    // controller.context must be a MediaActivity for this cast; exit is allowed only once that
    // activity is destroyed.
    return ((MediaActivity)controller.context).isDestroyed();
  }

  @Override
  public final void onRefresh() {
    if (controller.signDialogShowing) {
    	controller.signDialogShowing = false;
    }
  }

  @Override
  public final void onExit() {
    if (controller.signDialogShowing) {
    	controller.signDialogShowing = false;
    }
  }

  private final WeiboController controller;
}
