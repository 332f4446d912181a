/*
 * NetworkTask that asks the server about the current channel and stores the micro-video URL and id
 * on the write controller, where SendTask and ReplyTask read them. A null response sets the empty
 * URL and id "0", as chat-only mode does. A JSONException leaves the previous values in place.
 */
package galmevel.viewController;

import org.json.JSONException;
import org.json.JSONObject;

import galmevel.util.NetworkTask;
import galmevel.util.PlaybackLauncher;
import galmevel.util.ServerApi;

final class MicroVideoLoader extends NetworkTask
{
	final WeiboWriteController owner;
	MicroVideoLoader(WeiboWriteController owner)
	{
		this.owner=owner;
	}
	@Override
	public final void loadData() {
		super.loadData();
		JSONObject jsonObject=ServerApi.setPostNum(PlaybackLauncher.currentChannel.id, null);
		try {
			if(jsonObject!=null)
			{
				JSONObject resultJsonObject=jsonObject.getJSONObject("DATA");
				if(resultJsonObject!=null)
				{
					owner.microVideoUrl=resultJsonObject.getString("MICRO_VIDEO_URL");
					owner.microVideoId=resultJsonObject.getString("MICRO_VIDEO_ID");
				}
			}else
			{
				owner.microVideoUrl="";
				owner.microVideoId="0";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
