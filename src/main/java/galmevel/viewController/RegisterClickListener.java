/*
 * Offers registration by SMS from the login overlay through a two-button dialog. OK starts
 * SmsNumberTask to obtain the number to text, and Cancel only closes the dialog.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.dialog.CustomDialog;
import galmevel.player.society.R;

// 注册事件
final class RegisterClickListener implements View.OnClickListener {

	final OAuthView owner;

	RegisterClickListener(OAuthView owner) {
		this.owner = owner;
	}

	public final void onClick(View view) {
		// The same constructor form is used in SmsNumberTask for its two-button failure dialog.
		CustomDialog customDialog = new CustomDialog(this.owner.context, 2, (byte) 0);
		customDialog.setTitleText(this.owner.context.getString(R.string.sina_register_through_sms_title));
		String content = this.owner.context.getString(R.string.sina_register_through_sms_content);
		String okString = this.owner.context.getString(R.string.ok);
		String cancleString = this.owner.context.getString(R.string.cancle);
		SmsOkClickListener smsOkClickListener = new SmsOkClickListener(this, customDialog);
		SmsCancelClickListener smsCancelClickListener = new SmsCancelClickListener(this, customDialog);
		customDialog.setMessage(content).setOkButton(okString, smsOkClickListener).setCancelButton(cancleString, smsCancelClickListener);
		// The dialog is built on every click but shown only when a listener exists and reports
		// that it cannot exit.
		if (this.owner.listener != null && !this.owner.listener.canExit()) {
			customDialog.show();
		}

	}
}
