/*
 * Opens the content tab for the tapped post. The home view is hidden first, and listener, when
 * set, receives the post before switchTab runs. With an empty list the tap is ignored, and
 * position indexes home.items directly.
 */
package galmevel.viewController;

import android.view.View;
import android.widget.AdapterView;

import galmevel.weibo.WeiboPost;

final class WeiboItemClickListener implements AdapterView.OnItemClickListener {
    final WeiboHomeViewController home;
    WeiboItemClickListener(WeiboHomeViewController home) {
        this.home = home;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (this.home.items.size() != 0) {
            WeiboPost post = (WeiboPost) this.home.items.get(position);
            this.home.setVisible(false);
            if (this.home.listener != null) {
                this.home.listener.onItemChosen(post);
            }
            this.home.callback.switchTab(WeiboController.VIEWID_WEIBOCONTENT);
        }
    }

}
