/*
 * Cancel button of the play prompt from showPromptDialog; it only closes the dialog, so nothing
 * plays and the prompt preference stays unchanged.
 */
package galmevel.viewController;

import android.view.View;
import android.view.View.OnClickListener;

import galmevel.dialog.CustomDialog;

final class PromptCancelListener implements OnClickListener {
	final WeiboContentController controller;
	private final CustomDialog dialog;

	PromptCancelListener(WeiboContentController controller, CustomDialog dialog) {
		this.controller = controller;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
