/*
 * Click handler for the login dialog's exit button, acting on WeiboController's signDialog and the
 * signDialogShowing flag.
 */
package galmevel.viewController;

import android.view.View;

/**
 * The exit button dismisses the login dialog and lets the sign button open it again.
 */
final class SignDialogExitListener implements View.OnClickListener {
  SignDialogExitListener(WeiboController controller) {
    this.controller = controller;
  }

  @Override
  public final void onClick(View view) {
	  controller.signDialog.dismiss();
	  // Clearing the flag matters because WeiboLoginListener.onEnter starts signing only while it
	  // is true.
	  controller.signDialogShowing = false;
  }

  private final WeiboController controller;
 
}
