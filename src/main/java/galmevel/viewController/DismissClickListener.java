/*
 * Click handler that only dismisses the CustomDialog it was built with; the JsAlertChromeClient
 * passed in is kept in a field alongside it.
 */
package galmevel.viewController;

import android.view.View;
import android.view.View.OnClickListener;

import galmevel.dialog.CustomDialog;

final class DismissClickListener implements OnClickListener {
	final JsAlertChromeClient chromeClient;
	private final CustomDialog dialog;

	DismissClickListener(JsAlertChromeClient chromeClient, CustomDialog dialog) {
		this.chromeClient = chromeClient;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View paramView) {
		this.dialog.dismiss();
	}
}
