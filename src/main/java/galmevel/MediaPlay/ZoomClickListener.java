/*
 * Switches the playback layout on each click. It applies layout 2 when not landscape and layout 1
 * otherwise, then flips isLandscape and reports the new value to booleanListener when one is set.
 */
package galmevel.MediaPlay;

import android.util.Log;
import android.view.View;

/** 播放界面窗口模式切换处理器 */
class ZoomClickListener implements View.OnClickListener {
    final ChannelVideoController controller;

    ZoomClickListener(ChannelVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {

        // [SDK STATISTIC] 统计"放大/缩小"按钮的点击事件, label为当前频道ID
        if (controller.analyticsTracker != null && controller.channelId != null) {
            // Only recorded when both the tracker and the channel id are non-null.
            controller.analyticsTracker.trackEvent("VideoInterface", "Zoom", controller.channelId);
        }

        if (!controller.isLandscape) {
        	controller.setLayout(2);
            Log.i("ChannelVideoController", "change");
        } else {
        	controller.setLayout(1);
        }

        // Flipped after setLayout, so during that call isLandscape still holds the previous value.
        controller.isLandscape = !controller.isLandscape;

        if (controller.booleanListener != null) {
            controller.booleanListener.onResult(controller.isLandscape);
        }
    }
}
