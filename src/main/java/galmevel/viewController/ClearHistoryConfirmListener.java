/*
 * Handles the confirm button of the clear-history dialog. It deletes the stored history through
 * the application's database operator, empties the recent adapter, puts the welcome image back in
 * place of the recent list and clear text, and then closes the dialog.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class ClearHistoryConfirmListener implements View.OnClickListener {
	final HomeClickListener parent;
	private final CustomDialog dialog;

	ClearHistoryConfirmListener(HomeClickListener parent, CustomDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		parent.home.app.getDbOperator().clearHistory();
		parent.home.recentAdapter.setChannels(null);
		parent.home.recentAdapter.notifyDataSetChanged();
		parent.home.welcomeImage.setVisibility(View.VISIBLE);
		parent.home.recentList.setVisibility(View.GONE);
		parent.home.recentEmptyText.setVisibility(View.GONE);
		dialog.dismiss();
	}
}
