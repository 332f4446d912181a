/*
 * Starts playback of the shown post's video when its play button is tapped. The prompt flag is
 * read from the app's private preferences, and a missing flag counts as true. When that flag is
 * true and PlaybackLauncher.playStarted is set, the prompt dialog opens instead of playing.
 */
package galmevel.viewController;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import galmevel.model.ChannelInfo;
import galmevel.player.society.MainActivity;
import galmevel.util.PlaybackLauncher;

final class ContentPlayClickListener implements OnClickListener {
	final WeiboContentController controller;

	ContentPlayClickListener(WeiboContentController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		// Preferences are reloaded on every click and kept on the controller, where
		// PromptPlayOkListener later writes the flag.
		controller.prefs = controller.context.getSharedPreferences(
				MainActivity.packageName, Context.MODE_PRIVATE);
		boolean showPrompt = controller.prefs.getBoolean(
				controller.promptKey, true);
		if (showPrompt && PlaybackLauncher.playStarted)
			controller.showPromptDialog(controller.weiboData);
		else {
			ChannelInfo channelInfo = new ChannelInfo();
			channelInfo.id = Integer.valueOf(controller.weiboData
					.getMicroVid());
			channelInfo.url = controller.weiboData.getMicroUrl();
			channelInfo.type = 0;
			controller.host.onChannelSelected(channelInfo);
		}
	}
}
