/*
 * Handles the sign button on the player panel. It records a tracking event with the current item
 * id, then either starts the sign task at once or, when neither a Weibo nor a QQ session is logged
 * in, opens a login dialog.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.dialog.CustomDialog;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

/**
 * 负责签名的处理响应事件
 */
final class ShareButtonListener implements View.OnClickListener {
    final PlayerPanel owner;
    ShareButtonListener(PlayerPanel panel )
    {
        this.owner= panel;
    }
    @Override
    public final void onClick(View arg0) {
        if(owner.tracker != null) {
            owner.tracker.trackEvent("AudioInterface", "Sign" , " "+owner.currentItem.id);
        }
        
        if (WeiboSession.isLoggedIn() || QqSession.isLoggedIn()) {
            owner.startSignTask();
        }
        else {   //login sina or  qq weibo.
            // WeiboStateListener.onEnter starts the sign task when viewMode is 1, so this mode
            // lets signing resume after a login panel is entered.
            owner.viewMode = 1;
            owner.loginDialog =new CustomDialog(owner.context);
            owner.loginDialog.setExitButton(new SignLoginExitListener(this))
            .setLoginItemListener(owner.loginItemClickListener)
            .show();
        }
    }
    
}
