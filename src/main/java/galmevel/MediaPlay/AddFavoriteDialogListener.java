/*
 * Does the same favorite add as AddFavoriteButtonListener, reaching the controller through a
 * FavTabClickListener. FavTabClickListener attaches it to the title button only when the current
 * channel is type 2 or 1 and not yet a favorite. On click it adds a copy, shows the result dialog,
 * reloads favorites and hides the button again.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.model.ChannelInfo;
import galmevel.player.society.R;
import galmevel.util.ChannelAdapter;
import galmevel.util.UserUtils;

/** 确认加入收藏事件处理器 */
class AddFavoriteDialogListener implements View.OnClickListener {
    /**
     * This listener has no controller of its own; every controller access goes through this field.
     */
    final FavTabClickListener favTabListener;

    AddFavoriteDialogListener(FavTabClickListener favTabListener) {
        this.favTabListener = favTabListener;
    }

    @Override
    public final void onClick(View v) {
        ChannelInfo info = new ChannelInfo();
        info.copyFrom(favTabListener.controller.currentChannel);
        String title;

        if (ChannelAdapter.addFavorite(info)) {
            title = favTabListener.controller.context.getString(R.string.addfav_success);
        } else {
            title = favTabListener.controller.context.getString(R.string.addfav_fail);
        }

        UserUtils.showMessageDialog(favTabListener.controller.context, title);
        ChannelVideoController.loadFavorites(favTabListener.controller);
        favTabListener.controller.titleButton.setVisibility(View.GONE);
    }
}
