/*
 * Closes the SMS registration dialog without requesting a number.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class SmsCancelClickListener implements View.OnClickListener {

	final RegisterClickListener owner;
	private final CustomDialog dialog;

	SmsCancelClickListener(RegisterClickListener owner, CustomDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
