/*
 * Runnable that asks the server to cut a clip from the current channel's url using the chosen
 * images. It then starts a share thread for each logged-in service, passing the returned video url
 * and id.
 */
package galmevel.MediaPlay;

import galmevel.util.PlaybackLauncher;
import galmevel.util.QqSession;
import galmevel.util.QqShareTask;
import galmevel.util.ServerApi;
import galmevel.util.SignShareTask;
import galmevel.util.WeiboSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ShareUploadTask implements Runnable {

	public ShareUploadTask(SharePanel sharePanel, String weiboText, String qqText,
			JSONArray images) {
		panel = sharePanel;
		this.weiboText = weiboText;
		this.qqText = qqText;
		this.images = images;
	}

	private String weiboText;
	final SharePanel panel;
	private String qqText;
	private JSONArray images;

	@Override
	public final void run() {

		String videoId = null;
		String url;
		JSONObject response = ServerApi.cutVideo(
				PlaybackLauncher.currentChannel.url, images);
		if (response != null) {
			url = null;
			try {
				String code = response.getString("CODE");
				// Only a CODE of SUCCESS, in any letter case, yields the url and id; otherwise
				// both stay null and the shares go out as text only.
				if (code == null || !code.equalsIgnoreCase("SUCCESS"))
					url = null;
				else {
					JSONObject data = response.getJSONObject("DATA");
					url = data.getString("MICRO_VIDEO_URL");
					videoId = data.getString("MICRO_VIDEO_ID");
				}
			} catch (JSONException jsonexception) {
				// A parse error stops reading, so any value not yet read stays null.
				jsonexception.printStackTrace();
			}
		} else
			url = null;
		if (WeiboSession.isLoggedIn())
			(new Thread(new SignShareTask(panel.context, weiboText, url, videoId,
					false, 0, panel.handler))).start();
		if (QqSession.isLoggedIn())
			(new Thread(new QqShareTask(panel.context, qqText, false, url,
					videoId, 0, panel.handler))).start();
	}
}
