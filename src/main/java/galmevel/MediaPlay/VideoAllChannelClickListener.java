/*
 * All-channels tab of the video controls. After an analytics event and a check that the current
 * channel is live audio or live video, it shows the progress bar, retitles the list and hides the
 * title button. It then points the controller's adapter at allChannelAdapter and opens the list.
 * The entries come from the application's requestList and from message 14 on the controller's
 * handler, so they may arrive after the list is already showing.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.R;
import galmevel.util.UserUtils;

import java.util.ArrayList;

/** 全部频道按钮事件处理器 */
class VideoAllChannelClickListener implements View.OnClickListener {
    /**
     * Unlike the favorites tab, this tab always hides the add button.
     */
    final ChannelVideoController controller;

    VideoAllChannelClickListener(ChannelVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {

        // [SDK STATISTIC] 统计"全部频道"按钮的点击事件, label为当前频道ID
        if (controller.analyticsTracker != null && controller.channelId != null) {
            controller.analyticsTracker.trackEvent("VideoInterface", "AllChannel", controller.channelId);
        }

        // 仅存储类型为 2 或 1 时可访问数据库
        if (controller.currentChannel.type != ChannelInfo.TYPE_LIVE_AUDIO &&
                controller.currentChannel.type != ChannelInfo.TYPE_LIVE_VIDEO) {
            UserUtils.showMessageDialog(controller.context,
                    controller.context.getString(R.string.can_not_access_to_the_database));
            // Other channel types stop here, before the progress bar or the list changes.
            return;
        }

        if (controller.progressBar != null) {
            controller.progressBar.setVisibility(View.VISIBLE);
        }

        controller.titleLabel.setText(R.string.all_channels);
        controller.titleButton.setVisibility(View.GONE);

        // The all-channels list uses the allChannelAdapter field; message 14 fills this same adapter.
        if (controller.allChannelAdapter == null) {
            // Created once and kept, so later clicks show the previous entries at once.
            controller.allChannelAdapter = new VideoChannelListAdapter(controller);
        }

        // context must be the MediaActivity, or this cast throws ClassCastException.
        GalmevelApplication app = (GalmevelApplication) ((MediaActivity) controller.context).getApplication();
        // A non-null result posts message 14, which requests the list again and fills allChannelAdapter.
        // With null, the list and the visible progress bar stay as they are until message 14
        // arrives.
        ArrayList<ChannelInfo> items = app.requestList(controller.refreshCallback);

        if (items != null) {
            controller.handler.sendEmptyMessage(14);
        }

        // List taps resolve against this adapter from now on.
        controller.adapter = controller.allChannelAdapter;
        // Opened after the adapter swap, so the list shows the all-channels entries.
        ChannelVideoController.showChannelList(controller, view);
    }

}
