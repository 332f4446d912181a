/*
 * Handles the compose button on the home screen. When neither the Weibo nor the QQ session is
 * logged in, it shows a login prompt. Otherwise it opens the write tab in plain-post mode.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.dialog.CustomDialog;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

final class SendWeiboClickListener implements View.OnClickListener {
    final WeiboHomeViewController home;
    SendWeiboClickListener(WeiboHomeViewController home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        if (!WeiboSession.isLoggedIn() && !QqSession.isLoggedIn()) {
            // The prompt dialog is built once and kept on home. Its exit button only dismisses it,
            // and its login entries go to popupItemListener.
            if (this.home.promptDialog == null) {
                this.home.promptDialog = new CustomDialog(this.home.context);
                this.home.promptDialog.setExitButton(new DialogDismissClickListener(this.home)).setLoginItemListener(this.home.popupItemListener);
            }
            this.home.promptDialog.show();
        } else {
            // These mode flags are static and outlive each use, so all five are reset, leaving
            // only isSend true.
            WeiboWriteController.isComment = false;
            WeiboWriteController.isCommentReply = false;
            WeiboWriteController.isSendReply = false;
            WeiboWriteController.isSend = true;
            WeiboWriteController.isRepost = false;
            this.home.callback.switchTab(WeiboController.VIEWID_WRITEWEIBO);
        }
    }
}
