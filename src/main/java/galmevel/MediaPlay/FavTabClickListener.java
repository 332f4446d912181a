package galmevel.MediaPlay;

import android.view.View;

import galmevel.model.ChannelInfo;
import galmevel.player.society.R;
import galmevel.util.ChannelAdapter;
import galmevel.util.UserUtils;

/** 收藏列表按钮事件处理器 */
class FavTabClickListener implements View.OnClickListener {
    /**
     * Each click re-reads the current channel's type and favorite state, so the add button
     * reflects the latest state every time the tab opens.
     */
    final ChannelVideoController controller;

    FavTabClickListener(ChannelVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {

        // [SDK STATISTIC] 统计"我的收藏"按钮的点击事件, label为当前频道ID
        if (controller.analyticsTracker != null && controller.channelId != null) {
            controller.analyticsTracker.trackEvent("VideoInterface", "Fav", controller.channelId);
        }

        // 仅存储类型为 2 或 1 时可访问数据库
        if (controller.currentChannel.type != ChannelInfo.TYPE_LIVE_AUDIO &&
                controller.currentChannel.type != ChannelInfo.TYPE_LIVE_VIDEO) {
            UserUtils.showMessageDialog(controller.context,
                    controller.context.getString(R.string.can_not_access_to_the_database));
            return;
        }

        if (controller.progressBar != null) {
            controller.progressBar.setVisibility(View.VISIBLE);
        }

        controller.titleLabel.setText(R.string.myfav);

        // Reached only for type 2 or 1, so the add button shows exactly when the current
        // channel is not yet a favorite.
        if ((controller.currentChannel.type == ChannelInfo.TYPE_LIVE_AUDIO ||
                controller.currentChannel.type == ChannelInfo.TYPE_LIVE_VIDEO)
                && !ChannelAdapter.isFavorite(controller.currentChannel)) {
            controller.titleButton.setVisibility(View.VISIBLE);
            controller.titleButton.setOnClickListener(new AddFavoriteDialogListener(this));
        } else {
            controller.titleButton.setVisibility(View.GONE);
        }

        // Created once and reused on later clicks, so the favorites list keeps its items between
        // tab switches.
        if (controller.favoriteAdapter == null) {
            controller.favoriteAdapter = new VideoChannelListAdapter(controller);
        }

        // VideoChannelItemClickListener reads items from controller.adapter, so list taps now resolve
        // against the favorites list.
        controller.adapter = controller.favoriteAdapter;
        ChannelVideoController.loadFavorites(controller);
        ChannelVideoController.showChannelList(controller, view);
    }

}
