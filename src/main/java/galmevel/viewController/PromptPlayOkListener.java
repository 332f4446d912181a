/*
 * OK button of the play prompt. If the check box is ticked, the prompt key is saved as false, so
 * later play taps skip the prompt. It then builds a ChannelInfo with type 0 from the post's video
 * id and URL and gives it to the host.
 */
package galmevel.viewController;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import galmevel.dialog.CustomDialog;
import galmevel.model.ChannelInfo;
import galmevel.weibo.WeiboPost;

final class PromptPlayOkListener implements OnClickListener {
	final WeiboContentController controller;
	private final CustomDialog dialog;
	private final WeiboPost weiboData;

	PromptPlayOkListener(WeiboContentController controller, CustomDialog dialog,
			WeiboPost weiboData) {
		this.controller = controller;
		this.dialog = dialog;
		this.weiboData = weiboData;
	}

	@Override
	public void onClick(View view) {
		if (dialog.isCheckBoxChecked()) {
			// controller.prefs was loaded by the play click that opened this dialog.
			SharedPreferences.Editor editor = controller.prefs.edit();
			editor.putBoolean(controller.promptKey, false);
			// commit writes synchronously, so the flag is stored before playback is requested.
			editor.commit();
		}
		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.id = Integer.valueOf(weiboData.getMicroVid());
		channelInfo.url = weiboData.getMicroUrl();
		channelInfo.type = 0;
		Log.d("VWeiboContentController", "show Prompt");
		controller.host.onChannelSelected(channelInfo);
		dialog.dismiss();
	}
}
