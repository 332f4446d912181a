/*
 * Handles taps in the channel list. The item is read from whichever adapter the controller
 * currently uses and marked with the referrer for its list. It is then offered to
 * itemSelectListener and played through changeChannel.
 */
package galmevel.MediaPlay;

import android.view.View;
import android.widget.AdapterView;

import galmevel.analytics.Analytics;
import galmevel.model.ChannelInfo;

/** 频道列表点击事件处理器 */
class VideoChannelItemClickListener implements AdapterView.OnItemClickListener {
    final ChannelVideoController controller;

    VideoChannelItemClickListener(ChannelVideoController controller) {
        this.controller = controller;
    }

    /**
     * 播放视频
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes controller.adapter, which the tab listeners swap, so it must be the
        // adapter the list is showing.
        final ChannelInfo info = (ChannelInfo) controller.adapter.getItem(position);

        // The tapped item is changed in place: kind 1 gets referrer 7, any other kind 10.
        if (info.kind == 1) {
            info.referrer = Analytics.PLAYINGFAV;
        } else {
            info.referrer = Analytics.PLAYINGALLCH;
        }

        // The listener hears only of a switch to a different channel; changeChannel runs even for
        // the same one.
        if (controller.itemSelectListener != null && info.id != controller.currentChannel.id) {
            controller.itemSelectListener.onItemSelected(info);
        }

        // Runs after the listener, with the referrer already set on the item.
        controller.changeChannel(info);
    }

}
