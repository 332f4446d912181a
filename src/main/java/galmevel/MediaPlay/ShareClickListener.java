/*
 * Handles the share button by first recording an analytics event. Channels whose type is not 1 get
 * a database-access message. Otherwise, a logged-in Weibo or QQ session opens the share panel, and
 * with neither a login dialog is shown. The control layer is hidden while that dialog is up.
 * ShareDialogButtonListener and ShareDialogCancelListener dismiss the dialog and restore the layer
 * through this listener's controller field.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.model.ChannelInfo;
import galmevel.player.society.R;
import galmevel.util.QqSession;
import galmevel.util.UserUtils;
import galmevel.util.WeiboSession;
import galmevel.dialog.CustomDialog;

/** 分享按钮事件处理器 */
class ShareClickListener implements View.OnClickListener {
    final ChannelVideoController controller;

    ShareClickListener(ChannelVideoController controller) {
        this.controller = controller;
    }

    /**
     * 显示分享确认面板
     */
    @Override
    public final void onClick(View view) {

        // [SDK STATISTIC] 统计"分享"按钮的点击事件, label为当前频道ID
        if (controller.analyticsTracker != null && controller.channelId != null) {
            // The event is recorded before the type check, so clicks that are then rejected are
            // counted too.
            controller.analyticsTracker.trackEvent("VideoInterface", "Share", controller.channelId);
        }

        // Sharing needs type 1, stricter than the list tabs, which also accept 2.
        if (controller.currentChannel.type != ChannelInfo.TYPE_LIVE_VIDEO) {
            // Reuses the same database-access text as the favorites tab, even though only type 1
            // gets through here.
            UserUtils.showMessageDialog(controller.context,
                    controller.context.getString(R.string.can_not_access_to_the_database));
        } else {
            // Cleared on every click that passes the type check.
            controller.loginPending = false;

            if (WeiboSession.isLoggedIn() || QqSession.isLoggedIn()) {
            	ChannelVideoController.toggleSharePanel(controller, true);
            } else {
                // Hidden before the dialog opens; both the exit button and cancel listeners make
                // it visible again.
                controller.controlLayer.setVisibility(View.INVISIBLE);
                // Each click creates a new dialog and replaces controller.actionDialog, which the
                // two dialog listeners later dismiss.
                controller.actionDialog = new CustomDialog(controller.context);
                controller.actionDialog
                        .setExitButton(new ShareDialogButtonListener(this))
                        .setLoginItemListener(controller.loginItemClickListener)
                        .setCancelListener(new ShareDialogCancelListener(this))
                        .show();
            }
        }
    }

}
