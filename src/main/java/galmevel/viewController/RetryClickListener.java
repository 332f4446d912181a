/*
 * Retries the SMS number request with a new SmsNumberTask on the same OAuthView, then dismisses
 * the failure dialog.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class RetryClickListener implements View.OnClickListener {

	final SmsNumberTask owner;
	private final CustomDialog dialog;

	RetryClickListener(SmsNumberTask owner, CustomDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	/**
	 * A new task is created because an AsyncTask instance can be executed only once.
	 */
	public final void onClick(View view) {
		(new SmsNumberTask(this.owner.owner)).execute(new Void[0]);
		this.dialog.dismiss();
	}
}
