/*
 * Handles a tap on a login choice in the not-logged-in prompt.
 */
package galmevel.viewController;

import android.view.View;
import android.widget.AdapterView;

final class PopupMenuItemClickListener implements AdapterView.OnItemClickListener {
    final WeiboHomeViewController home;
    PopupMenuItemClickListener(WeiboHomeViewController home) {
        this.home = home;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
        // Position 0 starts login with 1 and position 1 with 2. Any other position starts nothing,
        // but the dialog is still dismissed.
        case 0:
            this.home.callback.startLogin(1);
            break;
        case 1:
            this.home.callback.startLogin(2);
            break;
        default:
            break;
        }
        this.home.promptDialog.dismiss();
    }
}
