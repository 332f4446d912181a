/*
 * Dismisses the clear-history dialog that HomeClickListener builds, leaving the stored history and
 * the home screen as they were.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class ClearHistoryCancelListener implements View.OnClickListener {
	final HomeClickListener parent;
	private final CustomDialog dialog;

	ClearHistoryCancelListener(HomeClickListener parent, CustomDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
