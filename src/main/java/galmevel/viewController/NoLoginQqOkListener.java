package galmevel.viewController;

import android.view.View;
import android.view.View.OnClickListener;

import galmevel.dialog.CustomDialog;

/**
 * Passes the post's own source type to host.startLogin, then closes the dialog.
 */
final class NoLoginQqOkListener implements OnClickListener {
	final WeiboContentController controller;
	private final CustomDialog dialog;

	NoLoginQqOkListener(WeiboContentController controller, CustomDialog dialog) {
		this.controller = controller;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		controller.host.startLogin(controller.weiboData.getSourceType());
		dialog.dismiss();
	}
}
