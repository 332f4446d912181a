/*
 * Closes the home controller's shared login prompt dialog when its exit button is clicked.
 */
package galmevel.viewController;

import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    final WeiboHomeViewController home;
    DialogDismissClickListener(WeiboHomeViewController home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        this.home.promptDialog.dismiss();
    }
}
