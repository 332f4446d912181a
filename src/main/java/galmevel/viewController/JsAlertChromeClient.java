/*
 * Replaces JavaScript alerts from the about page's WebView with the app's own dialog, titled with
 * the prompt string and closed by an OK button. The dialog appears only while AboutPageController
 * reports the page shown and the activity is not exiting.
 */
package galmevel.viewController;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import galmevel.dialog.CustomDialog;
import galmevel.player.society.R;

final class JsAlertChromeClient extends WebChromeClient {

	final AboutPageController owner;

	JsAlertChromeClient(AboutPageController owner) {
		this.owner = owner;
	}

	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		if (this.owner.shown && !this.owner.mainActivity.exiting) {
			CustomDialog dialog = new CustomDialog(this.owner.context, 1);
			dialog.setTitleText(this.owner.context.getString(R.string.prompt)).setMessage(message)
					.setOkButton(this.owner.context.getString(R.string.ok), new DismissClickListener(this, dialog)).show();
		}

		// The alert is confirmed even when no dialog is shown, so the page's script continues;
		// returning true stops the WebView from showing its own alert.
		result.confirm();
		return true;
	}
}
