/*
 * Cancel path of the share login dialog, for example back press, doing the same as the exit
 * button. It dismisses actionDialog and restores the control layer, so the layer returns on both
 * exit and cancel.
 */
package galmevel.MediaPlay;

import android.content.DialogInterface;
import android.view.View;

/** 分享确认面板取消事件处理器 */
class ShareDialogCancelListener implements DialogInterface.OnCancelListener {
    final ShareClickListener shareClickListener;

    ShareDialogCancelListener(ShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        shareClickListener.controller.actionDialog.dismiss();
        shareClickListener.controller.controlLayer.setVisibility(View.VISIBLE);
    }
}
