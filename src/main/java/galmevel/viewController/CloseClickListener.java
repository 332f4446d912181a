/*
 * Dismisses the failure dialog that SmsNumberTask shows when it cannot obtain an SMS number,
 * without retrying the request.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.dialog.CustomDialog;

// 关闭按钮点击事件监听器

final class CloseClickListener implements View.OnClickListener {

	final SmsNumberTask owner;
	private final CustomDialog dialog;

	CloseClickListener(SmsNumberTask owner, CustomDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
