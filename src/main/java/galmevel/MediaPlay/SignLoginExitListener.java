/*
 * Exit button of a sign-in dialog; it dismisses the loginDialog held by the ShareButtonListener's
 * owner.
 */
package galmevel.MediaPlay;

import android.view.View;

final class SignLoginExitListener implements View.OnClickListener {
    final ShareButtonListener owner;
    
    SignLoginExitListener(ShareButtonListener listener)
    {
        this.owner= listener;
    }
    public final void onClick(View arg0) {
        owner.owner.loginDialog.dismiss();
    }

}
