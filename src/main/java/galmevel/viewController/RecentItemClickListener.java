/*
 * Handles a tap on a recently played row or a favorites row. It shows the loading indicator, takes
 * the channel from the list of whichever tab is selected, sets its referrer and deletes three
 * cached image files. It then plays the channel directly or sends it through
 * HomeController.openItem.
 */
package galmevel.viewController;

import android.view.View;
import android.widget.AdapterView;

import galmevel.model.ChannelInfo;
import galmevel.util.ImageFileUtils;

/**
	 * 响应点击事件
	 */
final class RecentItemClickListener implements AdapterView.OnItemClickListener {
	final HomeController home;

	RecentItemClickListener(HomeController aThis) {
		super();
		home = aThis;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (home.mainActivity != null) {
			home.mainActivity.setLoadingVisible(true);
		}

		ChannelInfo ci = null;
		// Recent rows set referrer 5 and favorite rows set 6. position indexes the chosen list
		// directly, because both footers are not selectable.
		if (home.recentButton.isSelected()) {
			ci = (ChannelInfo) home.recentlyPlayed.get(position);
			if (ci != null) {
				ci.referrer = 5;
			}
		} else {
			ci = (ChannelInfo) home.favView.getChannelList().get(position);
			if (ci != null) {
				ci.referrer = 6;
			}
		}
		ImageFileUtils.deleteFile(home.context, "HomeScreenshot.jpg");
		ImageFileUtils.deleteFile(home.context, "SignPic.png");
		ImageFileUtils.deleteFile(home.context, "SignPic_QQ.png");
		// urlStates "0" plays directly; other values run the connection check through openItem
		// first.
		if (ci != null && !ci.urlStates.equalsIgnoreCase("0")) {
			home.openItem(ci);
		} else {
			home.play(ci);
		}
	}
}
