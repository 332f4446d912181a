/*
 * Chaoqing button of the stream quality row. If the PREFER_URL_LEVEL_CHAO stream is available, its
 * icon switches to the selected drawable (the one ending in an underscore), and the gaoqing and
 * biaoqing icons go back to their plain drawables. selectQuality then switches playback to that
 * level, and the sibling listeners do the same for levels 0 and 1.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.player.society.R;
import galmevel.util.UserUtils;

/** 切换到清晰度 2 的按钮处理器 */
class ChaoqingClickListener implements View.OnClickListener {
    /**
     * Owner of the three icons and of the quality state that selectQuality changes.
     */
    final ChannelVideoController controller;

    ChaoqingClickListener(ChannelVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // Icons and quality change only when level 2 is available. Otherwise the click does
        // nothing.
        if (controller.checkStreamAvailable(UserUtils.PREFER_URL_LEVEL_CHAO)
                == ChannelVideoController.STREAM_AVAILABLE) {
            controller.streamGaoqingIcon.setBackgroundResource(R.drawable.gaoqing);
            controller.streamChaoqingIcon.setBackgroundResource(R.drawable.chaoqing_);
            controller.streamBiaoqingIcon.setBackgroundResource(R.drawable.biaoqing);
            // Icons are updated before the quality is applied.
            ChannelVideoController.selectQuality(controller, UserUtils.PREFER_URL_LEVEL_CHAO);
        }
    }
}
