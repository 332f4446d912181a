/*
 * Returns false for every key, so the dialog's own key handling runs. WeiboItemPlayClickListener
 * also sets the dialog not cancelable.
 */
package galmevel.viewController;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
    final WeiboHomeViewController home;
    DialogKeyListener(WeiboHomeViewController home) {
        this.home = home;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

}
