/*
 * Cancel button of checkLogin's dialog for when neither platform has a session; it only closes the
 * dialog and drops the action.
 */
package galmevel.viewController;

import android.view.View;
import android.view.View.OnClickListener;

import galmevel.dialog.CustomDialog;

final class NotLoginCancelListener implements OnClickListener {
	final WeiboContentController controller;
	private final CustomDialog dialog;

	NotLoginCancelListener(WeiboContentController controller,
			CustomDialog dialog) {
		this.controller = controller;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
