package galmevel.MediaPlay;

import android.view.View;

final class ShareDialogDismissListener2 implements View.OnClickListener {
    final ShareClickListener2 owner;
    ShareDialogDismissListener2(ShareClickListener2 listener)
    {
        this.owner= listener;
    }
    public final void onClick(View arg0) {
        owner.owner.loginDialog.dismiss();
    }

}
