/*
 * One click handler for four home-screen controls, chosen by view id: the recent tab, the
 * favorites tab, the favorites edit toggle and the clear-history text. The two tab cases flip the
 * selected state of the two buttons and swap which of the welcome image, the recent list and the
 * favorites container is shown. HomeController.switchEditMode reads recentButton.isSelected, so
 * the tab state set here decides whether the edit toggle has any effect.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.dialog.CustomDialog;
import galmevel.player.society.R;

final class HomeClickListener implements View.OnClickListener {
	final HomeController home;

	HomeClickListener(HomeController aThis) {
		home = aThis;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_home_recently:
			// The edit toggle is hidden on the recent tab. switchEditMode shows it again when
			// favorites exist and that tab is selected.
			home.favEditText.setVisibility(View.INVISIBLE);
			home.recentButton.setSelected(true);
			home.favButton.setSelected(false);
			home.loadRecent();
			// The clear-history text shows only when there is history, the same rule reload uses.
			if (home.recentlyPlayed != null && home.recentlyPlayed.size() > 0) {
				home.welcomeImage.setVisibility(View.GONE);
				home.recentList.setVisibility(View.VISIBLE);
				home.recentEmptyText.setVisibility(View.VISIBLE);
				home.recentAdapter.setChannels(home.recentlyPlayed);
				home.recentAdapter.notifyDataSetChanged();
			} else {
				home.welcomeImage.setVisibility(View.VISIBLE);
				home.recentList.setVisibility(View.GONE);
				home.recentEmptyText.setVisibility(View.GONE);
			}
			home.favContainer.setVisibility(View.GONE);
			home.favView.setVisible(false);
			break;
		case R.id.textview_home_myfavirite:
			home.recentButton.setSelected(false);
			home.favButton.setSelected(true);
			home.welcomeImage.setVisibility(View.GONE);
			home.recentList.setVisibility(View.GONE);
			home.recentEmptyText.setVisibility(View.GONE);
			home.favContainer.setVisibility(View.VISIBLE);
			home.favView.refresh();
			home.favView.setVisible(true);
			break;
		case R.id.textview_home_myfavirite_edit:
			// Toggles based on editMode. switchEditMode may still ignore the request when there
			// are no favorites.
			if(home.editMode==FavLayout.LIST_STATUS_NORMAL){
				home.switchEditMode(FavLayout.LIST_STATUS_EDIT);
				break;
			}
			home.switchEditMode(FavLayout.LIST_STATUS_NORMAL);
			break;
		case R.id.textview_home_recently_empty:
			// The dialog is passed to both listeners so either one can dismiss it. Only the
			// confirm listener deletes the history.
			final CustomDialog Dialog = new CustomDialog(home.mainActivity, 2);
			Dialog.setTitleText(home.mainActivity.getString(R.string.empty_prompt))
					.setMessage(home.mainActivity.getString(R.string.empty_message))
					.setOkButton(home.mainActivity.getString(R.string.sure_empty), 
							new ClearHistoryConfirmListener(this, Dialog))
					.setCancelButton(home.mainActivity.getString(R.string.cancel_empty), 
							new ClearHistoryCancelListener(this, Dialog))
					.show();
			break;
		}
	}
}
