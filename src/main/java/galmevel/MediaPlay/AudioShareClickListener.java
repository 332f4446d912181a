/*
 * Share button of the audio panel. It records a share event for the current item, then opens the
 * share dialog when either weibo session is signed in. Otherwise it opens a sign-in dialog, whose
 * exit button reaches back through this listener to dismiss it.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.dialog.CustomDialog;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

final class AudioShareClickListener implements View.OnClickListener
{
    final PlayerPanel owner;
    AudioShareClickListener(PlayerPanel panel )
    {
        this.owner= panel;
    }
    public final void onClick(View v) {
        //共享图
        if(owner.tracker != null) { 
            // The label is the current item's id as text, so currentItem must be set before a
            // click.
            owner.tracker.trackEvent("AudioInterface","Share", ""+owner.currentItem.id);
        }
        if (WeiboSession.isLoggedIn() || QqSession.isLoggedIn()) {
            owner.showShareDialog();
        }
        else {   //login sina or  qq weibo.
            owner.viewMode = 2;
            // The dialog is stored on the panel so ShareLoginExitListener can dismiss it later.
            owner.loginDialog= new CustomDialog(owner.context);
            owner.loginDialog.setExitButton(new ShareLoginExitListener(this))
            .setLoginItemListener(owner.loginItemClickListener)
            .show();
        }
    }
}
