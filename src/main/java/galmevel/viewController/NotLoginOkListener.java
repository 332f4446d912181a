/*
 * OK button of checkLogin's neither-signed-in dialog. That dialog is reached only when the post's
 * source type is neither 1 nor 2, so that other value goes to startLogin.
 */
package galmevel.viewController;

import android.view.View;
import android.view.View.OnClickListener;

import galmevel.dialog.CustomDialog;

final class NotLoginOkListener implements OnClickListener {
	final WeiboContentController controller;
	private final CustomDialog dialog;

	NotLoginOkListener(WeiboContentController controller, CustomDialog dialog) {
		this.controller = controller;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		controller.host.startLogin(controller.weiboData.getSourceType());
		dialog.dismiss();
	}
}
