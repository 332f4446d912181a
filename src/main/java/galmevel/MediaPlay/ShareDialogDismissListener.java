package galmevel.MediaPlay;

import android.view.View;

final class ShareDialogDismissListener implements View.OnClickListener {
    final ShareButtonListener owner;
    
    ShareDialogDismissListener(ShareButtonListener listener)
    {
        this.owner= listener;
    }
    public final void onClick(View arg0) {
        owner.owner.loginDialog.dismiss();
    }

}
