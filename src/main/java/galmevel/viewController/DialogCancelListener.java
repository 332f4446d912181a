/*
 * When the sign dialog is cancelled, dismisses it and clears signDialogShowing so the sign button
 * can open a new one.
 */
package galmevel.viewController;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
  DialogCancelListener(WeiboController controller) {
    this.controller = controller;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
	  controller.signDialog.dismiss();
	  controller.signDialogShowing = false;
  }

  private final WeiboController controller;

}
