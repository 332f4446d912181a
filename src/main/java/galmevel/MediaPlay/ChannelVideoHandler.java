/*
 * Handles the controller's messages on the handler's thread. Message 14, sent by
 * RefreshCallbackListener, reads the channel list from the application and fills each channel's
 * share image and stream URLs from the app's URL config. It then hides the progress bar and hands
 * the list to the all-channels adapter. Status codes 200, 201, 40025, 40072 and 40309 carry a
 * string resource in arg1. Each is shown as a dialog unless the controller is paused, and is
 * always passed to intListener when one is set.
 */
package galmevel.MediaPlay;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.RefreshCallback;
import galmevel.util.UserUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/** 播放界面消息处理器 */
class ChannelVideoHandler extends Handler {
    final ChannelVideoController controller;

    ChannelVideoHandler(ChannelVideoController controller) {
        super();
        this.controller = controller;
    }

    /**
     * 处理刷新频道列表 / 状态提示信息
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // 刷新频道列表
            case 14: {
                GalmevelApplication app = (GalmevelApplication) ((MediaActivity) controller.context)
                        .getApplication();
                // The list is requested with no refresh callback. A null result skips the whole
                // update, so the progress bar stays as it was.
                ArrayList<ChannelInfo> items = app.requestList((RefreshCallback) null);

                if (items != null) {
                    JSONObject config = app.getAllUrls();

                    // The try wraps the whole loop, so the first failing item stops URL filling
                    // for all later items. The list is still shown, with only the earlier items
                    // filled.
                    try {
                        for (int idx = 0; idx < items.size(); idx++) {
                            ChannelInfo info = items.get(idx);
                            String[] urls = UserUtils.getPlayUrls(info.id, UserUtils.AUTO_SELECT_LEVEL, config);
                            // urls[0] is the share image URL and urls[1] the stream URL; a shorter array
                            // throws and is caught below.
                            info.shareImageUrl = urls[0];
                            info.url = urls[1];
                        }
                    } catch (Exception e) {
                        // 不做处理
                    }

                    if (controller.progressBar != null) {
                        controller.progressBar.setVisibility(View.GONE);
                    }

                    controller.allChannelAdapter.setItems(items);
                    controller.allChannelAdapter.notifyDataSetChanged();
                }

                break;
            }

            // 状态提示, 文字资源在 arg1 中
            case 200:
            case 201:
            case 40025:
            case 40072:
            case 40309: {
                // While paused no dialog is shown, but intListener still receives the code.
                if (!controller.isPaused) {
                    // The shared in-progress flag is cleared only on the non-paused path, together
                    // with the dialog and the share code update.
                    GalmevelApplication.shareInProgress = false;
                    UserUtils.showMessageDialog(controller.context, controller.context.getString(msg.arg1));
                    SharePanel.onShareCodeChanged(msg.what);
                }

                if (controller.intListener != null) {
                    controller.intListener.onValue(msg.what);
                }

                break;
            }

            default:
                break;
        }

        // The message is passed on to the base Handler after the switch, for every code including
        // unknown ones.
        super.handleMessage(msg);
    }

}
