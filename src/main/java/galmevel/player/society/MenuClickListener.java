/*
 * Switches the main screen's tabs. A click on a new menu item picks its view and starts a
 * background refresh of that view's list for the home and channel tabs. It then hides the previous
 * view and shows the new one behind a loading indicator. lastMenuId and currentMenuId start at
 * home and are equal between clicks, so switchMenu gets the old and the new tab.
 */
package galmevel.player.society;

import android.view.View;

import java.util.ArrayList;

final class MenuClickListener implements View.OnClickListener {
    final MainActivity activity;
    int lastMenuId;
    int currentMenuId;

    MenuClickListener(MainActivity activity) {
        this.activity = activity;
        this.lastMenuId = R.id.vmain_menu_home;
        this.currentMenuId = R.id.vmain_menu_home;
    }

    @Override
    public final void onClick(View v) {
        // Re-clicking the shown tab returns at once, with no refresh.
        if (v.getId() == currentMenuId) {
            return;
        }

        switch (v.getId()) {
            case R.id.vmain_menu_home:
                currentMenuId = R.id.vmain_menu_home;
                activity.currentView = activity.mainView;
                // The refresh task is skipped while the list is null, but the view is still shown.
                if (activity.mainView.getChannels() != null) {
                    new ListRefreshTask(activity).execute(activity.mainView.getChannels());
                }
                break;
            case R.id.vmain_menu_channel:
                currentMenuId = R.id.vmain_menu_channel;
                activity.currentView = activity.cpView;
                if (activity.channelAdapter.getCategories() != null) {
                    new ListUpdateTask(activity).execute(activity.channelAdapter.getCategories());
                }
                break;
            case R.id.vmain_menu_account:
                currentMenuId = R.id.vmain_menu_account;
                activity.currentView = activity.accountView;
                break;
            case R.id.vmain_menu_more:
                currentMenuId = R.id.vmain_menu_more;
                activity.currentView = activity.aboutView;
                break;
            // An unknown id keeps currentView, so the same view is hidden, refreshed and shown
            // again.
            default:
                break;
        }

        activity.menuController.switchMenu(lastMenuId, currentMenuId);
        if (activity.previousView != null) {
            activity.previousView.setVisible(false);
        }
        if (activity.currentView != null) {
            activity.setLoadingVisible(true);
            activity.currentView.refresh();
            activity.currentView.setVisible(true);
        }
        activity.previousView = activity.currentView;
        lastMenuId = currentMenuId;
    }
}
