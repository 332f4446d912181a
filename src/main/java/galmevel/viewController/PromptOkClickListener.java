/*
 * Confirms playback of a post's video from the play prompt.
 */
package galmevel.viewController;

import android.content.SharedPreferences;
import android.view.View;

import galmevel.dialog.CustomDialog;
import galmevel.model.ChannelInfo;
import galmevel.weibo.WeiboPost;

final class PromptOkClickListener implements View.OnClickListener {
    final WeiboHomeViewController home;
    private final CustomDialog dialog;
    private final WeiboPost item;
    PromptOkClickListener(WeiboHomeViewController home, CustomDialog dialog, WeiboPost item) {
        this.home = home;
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // A ticked check box stores false under promptPlayKey. WeiboItemPlayClickListener then
        // plays directly from the next click on.
        if (dialog.isCheckBoxChecked()) {
            SharedPreferences.Editor editor = home.prefs.edit();
            editor.putBoolean(home.promptPlayKey, false);
            editor.commit();
        }
        ChannelInfo info = new ChannelInfo();
        // getMicroVid must parse as an integer, or Integer.valueOf throws before the channel is
        // selected. Type 0 marks the channel built here, as in WeiboItemPlayClickListener's direct
        // path.
        info.id = Integer.valueOf(item.getMicroVid());
        info.url = item.getMicroUrl();
        info.type = 0;
        home.callback.onChannelSelected(info);
        dialog.dismiss();
    }

}
