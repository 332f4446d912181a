/*
 * Closes the play prompt dialog this listener was built with, which is separate from the home
 * controller's promptDialog.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.dialog.CustomDialog;

final class PromptCancelClickListener implements View.OnClickListener {
    final WeiboHomeViewController home;
    private final CustomDialog dialog;
    PromptCancelClickListener(WeiboHomeViewController home, CustomDialog dialog) {
        this.home = home;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }

}
