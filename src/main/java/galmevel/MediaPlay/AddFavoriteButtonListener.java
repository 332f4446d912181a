/*
 * Adds the controller's current channel to favorites on click. It shows the success or failure
 * text in a message dialog, reloads the favorites list through the controller, and then hides the
 * title button.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.model.ChannelInfo;
import galmevel.player.society.R;
import galmevel.util.ChannelAdapter;
import galmevel.util.UserUtils;

/** 加入收藏按钮事件处理器 */
class AddFavoriteButtonListener implements View.OnClickListener {
    final ChannelVideoController controller;

    AddFavoriteButtonListener(ChannelVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        ChannelInfo info = new ChannelInfo();
        // The favorite is built from a new ChannelInfo filled from currentChannel; currentChannel
        // itself is not passed to addFavorite.
        info.copyFrom(controller.currentChannel);
        String title;

        if (ChannelAdapter.addFavorite(info)) {
            title = controller.context.getString(R.string.addfav_success);
        } else {
            title = controller.context.getString(R.string.addfav_fail);
        }

        UserUtils.showMessageDialog(controller.context, title);
        ChannelVideoController.loadFavorites(controller);
        // The button is hidden whether the add succeeded or failed.
        controller.titleButton.setVisibility(View.GONE);
    }
}
