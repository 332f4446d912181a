/*
 * Hides the loading indicator and refreshes whichever HomeController tab is selected: the recently
 * played list is reloaded or the favourites view refreshed. On the recent tab it then shows either
 * the list or the welcome image, depending on whether anything was played, and finally returns
 * focus to the root layout.
 */
package galmevel.viewController;

import android.view.View;

final class ListRefresher implements Runnable {

	final HomeController owner;

	ListRefresher(HomeController owner) {
		this.owner = owner;
	}

	public final void run() {
		this.owner.mainActivity.setLoadingVisible(false); // 取消loading
		if (owner.recentButton.isSelected()) {
			owner.loadRecent();
		} else if (owner.favButton.isSelected()) {
			owner.favView.refresh();
		}
		// The recent adapter is invalidated on every run, even when the favourites tab is
		// selected.
		owner.recentAdapter.notifyDataSetInvalidated();
		if (owner.recentButton.isSelected()) {
			if (owner.recentlyPlayed.size() > 0) {
				owner.welcomeImage.setVisibility(View.GONE);
				owner.recentList.setVisibility(View.VISIBLE);
				owner.recentAdapter.setChannels(owner.recentlyPlayed);
				owner.recentAdapter.notifyDataSetChanged();
				owner.recentEmptyText.setVisibility(View.VISIBLE);
			} else {
				// With nothing played yet, the welcome image replaces the list and its empty text.
				owner.welcomeImage.setVisibility(View.VISIBLE);
				owner.recentList.setVisibility(View.GONE);
				owner.recentEmptyText.setVisibility(View.GONE);
			}
		}

		owner.rootLayout.requestFocus();

	}
}
