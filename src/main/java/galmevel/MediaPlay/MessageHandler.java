/*
 * Handles PlayerPanel's messages on the handler's thread. what 14 loads the application's channel
 * list, fills in each channel's play URLs and hands the list to the all-channel adapter. A set of
 * share result codes shows a dialog and forwards the code to the panel's int listener.
 */
package galmevel.MediaPlay;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.RefreshCallback;
import galmevel.util.UserUtils;

import java.util.ArrayList;

import org.json.JSONObject;

final class MessageHandler extends Handler {
	final PlayerPanel panel;

	MessageHandler(PlayerPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// When the channel list is null, nothing changes and the progress view stays.
		case 14: {
			ArrayList channels = ((GalmevelApplication) panel.context
					.getApplicationContext())
					.requestList((RefreshCallback) null);
			if (channels != null) {
				panel.allChannelProgress.setVisibility(View.GONE);
				JSONObject config = ((GalmevelApplication) panel.context
						.getApplicationContext()).getAllUrls();
				// One try covers the whole loop. A failure stops at that channel: earlier ones
				// keep the new URLs, later ones keep their old ones, and the adapter still
				// receives the full list.
				try {
					for (int index = 0; index < channels.size(); index++) {
						ChannelInfo channel = (ChannelInfo) channels.get(index);
						// At the auto-select level the returned array's first entry goes to
						// shareImageUrl and the second to url.
						String[] urls = UserUtils.getPlayUrls(channel.id,
								UserUtils.AUTO_SELECT_LEVEL, config);
						channel.shareImageUrl = urls[0];
						channel.url = urls[1];
					}
				} catch (Exception e) {
					// channels keep the urls they already have
				}
				panel.allChannelAdapter.setItems(channels);
				panel.allChannelAdapter.notifyDataSetChanged();
			}
			break;
		}
		case 200:
		case 201:
		case 40025:
		case 40072:
		case 40309:
			// The dialog text is the string resource whose id is in arg1. When the panel is hidden
			// there is no dialog and shareInProgress is left as is, but the listener still gets
			// the code.
			if (!panel.hidden) {
				GalmevelApplication.shareInProgress = false;
				UserUtils.showMessageDialog(panel.context,
						panel.context.getString(msg.arg1));
				// Only 200 and 201 change useDefaultShareText: 200 sets it and 201 clears it.
				if (msg.what == 200) {
					panel.useDefaultShareText = true;
				} else if (msg.what == 201) {
					panel.useDefaultShareText = false;
				}
			}
			if (panel.intListener != null) {
				panel.intListener.onValue(msg.what);
			}
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
