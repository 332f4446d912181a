package galmevel.MediaPlay;

import android.view.View;

import galmevel.player.society.R;

/** 切换到清晰度 2 的按钮处理器 */
class ChaoqingClickListener implements View.OnClickListener {
    final ChannelVideoController controller;

    ChaoqingClickListener(ChannelVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // Icons and quality change only when level 2 is available. Otherwise the click does
        // nothing.
        int changeResult = controller.checkStreamAvailable(2);

        if (changeResult == ChannelVideoController.STREAM_AVAILABLE) {
            controller.streamGaoqingIcon.setBackgroundResource(R.drawable.gaoqing);
            controller.streamChaoqingIcon.setBackgroundResource(R.drawable.chaoqing_);
            controller.streamBiaoqingIcon.setBackgroundResource(R.drawable.biaoqing);
            // Icons are updated before the quality is applied.
            ChannelVideoController.selectQuality(controller, 2);
        }
    }
}
