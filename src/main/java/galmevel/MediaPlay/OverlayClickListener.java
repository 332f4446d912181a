/*
 * On click, stops the controller's stream source and then forwards the same view to the
 * controller's click listener. Each step runs only when its target is non-null, so a missing
 * source still lets the click through.
 */
package galmevel.MediaPlay;

import android.view.View;

/** 点击时停止播放源, 并转发点击事件 */
class OverlayClickListener implements View.OnClickListener {
    final ChannelVideoController controller;

    OverlayClickListener(ChannelVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        if (controller.streamSource != null) {
            controller.streamSource.stop();
        }

        if (controller.clickListener != null) {
            controller.clickListener.onClick(view);
        }
    }
}
