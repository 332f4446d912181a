/*
 * Restores the playback controls by calling the controller's showControls on any click of the
 * attached view.
 */
package galmevel.MediaPlay;

import android.view.View;

/** 播放界面点击事件响应, 点击恢复控制栏 */
class ControllerClickListener implements View.OnClickListener {
    final ChannelVideoController controller;

    ControllerClickListener(ChannelVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        controller.showControls();
    }

}
