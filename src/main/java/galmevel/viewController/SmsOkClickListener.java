/*
 * Starts an SmsNumberTask for the OAuthView behind the registration dialog, then dismisses that
 * dialog.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class SmsOkClickListener implements View.OnClickListener {

	final RegisterClickListener owner;
	private final CustomDialog dialog;

	SmsOkClickListener(RegisterClickListener owner, CustomDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		(new SmsNumberTask(this.owner.owner)).execute(new Void[0]);
		this.dialog.dismiss();
	}
}
