/*
 * Turns a channel-list refresh callback into message 14 on the controller's handler.
 * ChannelVideoHandler then reloads the list on the handler's thread rather than on the caller's.
 */
package galmevel.MediaPlay;

import galmevel.player.society.RefreshCallback;

/** 频道列表数据刷新回调 */
class RefreshCallbackListener implements RefreshCallback {
    final ChannelVideoController controller;

    RefreshCallbackListener(ChannelVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onRefresh() {
        controller.handler.sendEmptyMessage(14);
    }
}
