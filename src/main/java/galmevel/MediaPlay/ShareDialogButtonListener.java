/*
 * Exit button of the share login dialog: dismisses the controller's actionDialog and shows the
 * control layer again, which ShareClickListener hid before opening the dialog.
 */
package galmevel.MediaPlay;

import android.view.View;

/** 分享确认面板关闭事件处理器 */
class ShareDialogButtonListener implements View.OnClickListener {
    final ShareClickListener shareClickListener;

    ShareDialogButtonListener(ShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    @Override
    public final void onClick(View v) {
        shareClickListener.controller.actionDialog.dismiss();
        shareClickListener.controller.controlLayer.setVisibility(View.VISIBLE);
    }
}
