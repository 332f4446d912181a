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

/**
 * Runs off the UI thread, cuts a clip, then starts one share thread per logged-in service.
 */
final class ShareUploadTask implements Runnable {

	public ShareUploadTask(SharePanel sharePanel, String s, String s1,
			JSONArray jsonarray) {
		firstText = null;
		secondText = null;
		images = null;
		panel = sharePanel;
		firstText = s;
		secondText = s1;
		images = jsonarray;
	}

	private String firstText;
	final SharePanel panel;
	private String secondText;
	private JSONArray images;

	@Override
	public final void run() {

		String videoId = null;
		String url;
		JSONObject jsonobject = ServerApi.cutVideo(
				PlaybackLauncher.currentChannel.url, images);
		if (jsonobject != null) {
			url = null;
			try {
				String s1 = jsonobject.getString("CODE");
				// Only a case-insensitive "SUCCESS" code reads DATA.
				if (s1 == null || !s1.equalsIgnoreCase("SUCCESS"))
					url = null;
				else {
					JSONObject jsonobject1 = jsonobject.getJSONObject("DATA");
					url = jsonobject1.getString("MICRO_VIDEO_URL");
					videoId = jsonobject1.getString("MICRO_VIDEO_ID");
				}
			} catch (JSONException jsonexception) {
				jsonexception.printStackTrace();
			}
		} else
			url = null;
		// With url null the share goes out without a clip.
		if (WeiboSession.isLoggedIn())
			(new Thread(new SignShareTask(panel.context, firstText, url, videoId,
					false, 0, panel.handler))).start();
		if (QqSession.isLoggedIn())
			(new Thread(new QqShareTask(panel.context, secondText, false, url,
					videoId, 0, panel.handler))).start();
	}
}
