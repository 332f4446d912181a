/*
 * Starts playback of a post's attached video from the list row's play button. When playback has
 * already started and the user has not turned the prompt off, it first asks for confirmation in a
 * dialog. Otherwise it selects the video's channel at once.
 */
package galmevel.viewController;

import android.content.Context;
import android.view.View;

import galmevel.dialog.CustomDialog;
import galmevel.model.ChannelInfo;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.util.PlaybackLauncher;
import galmevel.weibo.WeiboPost;

final class WeiboItemPlayClickListener implements View.OnClickListener {
    final WeiboListAdapter adapter;
    private final WeiboPost item;
    WeiboItemPlayClickListener(WeiboListAdapter adapter, WeiboPost item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // Preferences are reopened on every click from the package-named file and stored on home,
        // where PromptOkClickListener later writes to them.
        this.adapter.home.prefs = this.adapter.home.context.getSharedPreferences(MainActivity.packageName, Context.MODE_PRIVATE);
        // promptPlayKey reads as true when unset. The prompt appears only while that value is true
        // and PlaybackLauncher.playStarted is set. For example, if nothing is playing yet, the
        // video plays without asking.
        if (adapter.home.prefs.getBoolean(adapter.home.promptPlayKey, true) && PlaybackLauncher.playStarted) {
            // The dialog offers a check box that can turn the prompt off. OK plays the video
            // through PromptOkClickListener, and Cancel only closes the dialog.
            CustomDialog customDialog = new CustomDialog(this.adapter.home.context, 2);
            customDialog.showCheckBox();
            customDialog.setTitleText(this.adapter.home.context.getString(R.string.prompt)).setMessage(this.adapter.home.context.getString(R.string.prompt_play))
                    .setOkButton(this.adapter.home.context.getString(R.string.ok), new PromptOkClickListener(this.adapter.home, customDialog, item))
                    .setCancelButton(this.adapter.home.context.getString(R.string.cancle), new PromptCancelClickListener(this.adapter.home, customDialog)).show();
            // Being not cancelable, the dialog closes only through its OK or Cancel buttons.
            customDialog.setCancelable(false);
            customDialog.setOnKeyListener(new DialogKeyListener(this.adapter.home));
        } else {
            // This direct path builds the same type 0 ChannelInfo as PromptOkClickListener, so
            // getMicroVid must parse as an integer here too.
            ChannelInfo info = new ChannelInfo();
            info.id = Integer.valueOf(item.getMicroVid());
            info.url = item.getMicroUrl();
            info.type = 0;
            this.adapter.home.callback.onChannelSelected(info);
        }
    }

}
