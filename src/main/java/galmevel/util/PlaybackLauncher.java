/*
 * Resolves a playable stream URL for a channel and launches MediaActivity for it through a
 * one-shot PendingIntent. play is the main path: a live channel that already has a URL goes
 * straight to prepareAndPlay. Any other channel first has its cached record looked up, dropping
 * the record if it has expired, and then gets its URL from the server (fetchStreamUrl) before
 * prepareAndPlay. prepareAndPlay appends a count parameter to live URLs on a copy and hands it to
 * startPlayback, which sends the intent. checkChannel runs the same lookup and fetch without any
 * handler messages and only reports a status code. All state is static and shared across calls:
 * the busy, playing, playStarted and intentSent flags, currentChannel, and errorCode, which
 * checkResponseError sets and showErrorMessage later turns into a dialog.
 */
package galmevel.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import galmevel.MediaPlay.AudioService;
import galmevel.MediaPlay.MediaActivity;
import galmevel.database.DbOperator;
import galmevel.model.CacheRecord;
import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackLauncher {
	public static final int PLAY_SUCCESS = 0;
	public static final int PLAY_ERROR = -1;
	
	/**
	 * Set true once startPlayback has sent the player intent. While it is true, a request for any
	 * channel other than live audio is retried through a delayed message instead of launching.
	 * Within this class, only the live-audio branch of startPlayback clears it again.
	 */
	public static boolean playing;
	public static boolean playStarted=false;	//播放器是否启动过
	public static boolean intentSent=false;		//是否已发送过启动播放器的请求
	
	public static ChannelInfo currentChannel=null;
	public static CacheRecord lastCacheRecord=null;
	
	/**
	 * Integer taken from DATA in the last server reply whose CODE was ERROR; PLAY_SUCCESS (0)
	 * means no error. checkResponseError resets it on every call, play resets it per request, and
	 * showErrorMessage reads it.
	 */
	private static int errorCode;
	public static boolean busy=false;	//是否正在处理播放请求
	
	static {
		playing = false;
		errorCode=PlaybackLauncher.PLAY_SUCCESS;
	}
	
	/**
	 * Returns PLAY_SUCCESS or PLAY_ERROR, and busy stays true until it returns. For example, a
	 * live video channel that has a URL skips the server and plays with mode 1. A live channel
	 * with no URL and no valid record gets a test URL and plays with mode 0.
	 */
	public static int play(ChannelInfo channelInfo, Handler handler, Activity context) {
		int error = PlaybackLauncher.PLAY_ERROR;		

		busy=true;
		
		// Cleared first so that a null channel leaves no current channel, and no earlier server
		// error code is taken for this request's.
		currentChannel = null;
		errorCode = PlaybackLauncher.PLAY_SUCCESS;
		
		if(channelInfo == null) {
			busy=false;
			return error;
		}
		
		currentChannel = channelInfo;

		//先处理直播点播且已有播放地址的情况
		if((channelInfo.type==ChannelInfo.TYPE_LIVE_VIDEO || channelInfo.type==ChannelInfo.TYPE_LIVE_AUDIO)&& channelInfo.url != null) {
			error = prepareAndPlay(channelInfo, 1, handler, context);
			busy=false;
			return error;
		}
		
		// Returns null when there is no record or when the record has expired, in which case the
		// expired record is also deleted.
		CacheRecord record = findCachedRecord(channelInfo, context);
		
		//获取播放地址
		if(fetchStreamUrl(channelInfo, record, handler, context)) {
			// Play mode 0 marks a URL that came from getTestUrl (no valid record), and 1 marks one
			// fetched with the cached record's token.
			if(record == null)
				error = prepareAndPlay(channelInfo, 0, handler, context);
			else error=prepareAndPlay(channelInfo, 1, handler, context);
		} else if (errorCode != PlaybackLauncher.PLAY_SUCCESS) {
			// The server's error code went to the handler (202), which shows its message: the
			// caller shows no failure of its own.
			error = PlaybackLauncher.PLAY_SUCCESS;
		}

		busy=false;
		
		return error;
	}
	
	/**
	 * Resolves the URL silently and returns a status: 1 for a null channel, 2 when a URL was
	 * already set or was fetched using a record, 3 when a test URL was fetched, 4 when the fetch
	 * failed with no record, and 5 when it failed with a record. On success it leaves the fetched
	 * URL in channelInfo.url.
	 */
	public static int checkChannel(ChannelInfo channelInfo, Context context) {
		int error = 2;		
		
		if(channelInfo == null) {
			error=1;
			return error;
		}
		
		if (channelInfo.url != null)
			return error;
		
		CacheRecord record = findCachedRecord(channelInfo, context);
		
		//获取播放地址
		if(fetchStreamUrlQuietly(channelInfo, record, context)) {
			if(record == null)
				error = 3;
		} else {
			if(record == null) {
				error = 4;
			} else error = 5;
		}

		return error;
	}
	
	/**
	 * Records are keyed by channel id plus UserUtils.userId, and expireTime is in seconds.
	 * Example: expireTime 1000 and a current time of 1001 s delete the record and return null; at
	 * exactly 1000 s the record is kept, since the test is strict.
	 */
	private static CacheRecord findCachedRecord(ChannelInfo channelInfo, Context context) {
		CacheRecord record = null;	

		int channelId = channelInfo.id;
		//查找该频道的缓存记录，如果有，先看过期没
		record = ((GalmevelApplication)context.getApplicationContext()).getDbOperator().getRecord(channelId, UserUtils.userId);				
		if(record != null) {
			if (record.expireTime < System.currentTimeMillis()/1000) {
				((GalmevelApplication)context.getApplicationContext()).getDbOperator().deleteRecord(channelId, UserUtils.userId); //删除
				record=null;
			}
		}
		
		return record;
	}
	
	/**
	 * A VOD channel never reaches the server: it succeeds only if it already has a non-empty URL,
	 * so "" gives false. Other types ask getVideoUrl with the record's expireTime and token, or
	 * getTestUrl when there is no record. Only the first entry of DATA.URLS is used, and it
	 * overwrites channelInfo.url.
	 */
	private static boolean fetchStreamUrl(ChannelInfo channelInfo, CacheRecord record, Handler handler, Activity context) {
		boolean success = false;
		JSONObject returnObject = null;
		
		//类型为0时直接使用已有地址
		if(channelInfo.type==ChannelInfo.TYPE_VOD_VIDEO)
			return channelInfo.url != null && channelInfo.url.length()>0;
		
		if(record != null) {
			returnObject = ServerApi.getVideoUrl(UserUtils.userId,
				channelInfo.type,
				channelInfo.id,
				GalmevelApplication.deviceType,
				record.expireTime,
				record.token,
				UserUtils.deviceId);
		} else {
			//请求测试地址
			returnObject = ServerApi.getTestUrl(UserUtils.userId,
				channelInfo.id,
				GalmevelApplication.deviceType,
				UserUtils.deviceId);
		}
		
		if(returnObject != null) {
			try {
				// A server error sets errorCode and sends 202 to the handler, and play then treats
				// the request as handled.
				if(checkResponseError(returnObject, true, handler)) {
					return false;
				}
				
				JSONObject dataObject = returnObject.getJSONObject("DATA");
				if(dataObject != null) {
					JSONArray urlsObject = dataObject.getJSONArray("URLS");
					if(urlsObject != null) {
						JSONObject urlObject = urlsObject.getJSONObject(0);
						if(urlObject != null) {
							channelInfo.url = urlObject.getString("URL");

							if(channelInfo.url != null) {
								if(record != null) {
									// TIMEOUT is read only when a record was used. If the key is
									// missing, a JSONException goes to the catch below, which
									// clears the URL already stored.
									int timeout = dataObject.getInt("TIMEOUT");
									// TIMEOUT of 1 deletes the cached record and discards the URL
									// just stored, so this request fails and the next lookup finds
									// no record.
									if(timeout == 1) {
										((GalmevelApplication)context.getApplication()).getDbOperator().deleteRecord(channelInfo.id, UserUtils.userId);
										channelInfo.url = null;
										return false;
									}									
								}

								success = true;
							}
						}
					}
				}
			} catch(JSONException jsonException) {
				// org.json getters throw on a missing key or wrong type, so any malformed reply
				// ends here with url null and false returned.
				channelInfo.url = null;
			}
		}
		
		return success;
	}
	
	/**
	 * Same request and parsing as fetchStreamUrl, but checkResponseError gets showError false and
	 * no handler. A server error therefore still sets errorCode but posts no message.
	 */
	private static boolean fetchStreamUrlQuietly(ChannelInfo channelInfo, CacheRecord record, Context activity) {
		boolean success = false;
		JSONObject returnObject = null;
		
		//类型为0时直接使用已有地址
		if(channelInfo.type==ChannelInfo.TYPE_VOD_VIDEO)
			return channelInfo.url != null && channelInfo.url.length()>0;		
		
		if(record != null) {
			returnObject = ServerApi.getVideoUrl(UserUtils.userId,
				channelInfo.type,
				channelInfo.id,
				GalmevelApplication.deviceType,
				record.expireTime,
				record.token,
				UserUtils.deviceId);
		} else {
			//请求测试地址
			returnObject = ServerApi.getTestUrl(UserUtils.userId,
				channelInfo.id,
				GalmevelApplication.deviceType,
				UserUtils.deviceId);
		}		
		
		if(returnObject != null) {
			try {
				if(checkResponseError(returnObject, false, null)) {
					return false;
				}
				
				JSONObject dataObject = returnObject.getJSONObject("DATA");
				if(dataObject != null) {
					JSONArray urlsObject = dataObject.getJSONArray("URLS");
					if(urlsObject != null) {
						JSONObject urlObject = urlsObject.getJSONObject(0);
						if(urlObject != null) {
							channelInfo.url = urlObject.getString("URL");

							if(channelInfo.url != null) {
								if(record != null) {
									int timeout = dataObject.getInt("TIMEOUT");
									if(timeout == 1) {
										((GalmevelApplication)activity.getApplicationContext()).getDbOperator().deleteRecord(channelInfo.id, UserUtils.userId);
										channelInfo.url = null;
										return false;
									}									
								}

								success = true;
							}
						}
					}
				}
			} catch(JSONException jsonException) {
				channelInfo.url = null;
			}
		}

		return success;
	}

	/**
	 * Opens the player with the channel's current URL, fetching nothing and leaving playing and
	 * playStarted untouched. Media type is 4 for VOD, 2 for live video and 1 for live audio; any
	 * other type returns PLAY_ERROR before busy is set.
	 */
	public static int launchPlayerActivity(ChannelInfo channelInfo, Activity activity) {
		int mediaType = 0;
		int error = PlaybackLauncher.PLAY_ERROR;
		
		if(channelInfo == null) {
			return error;
		}
		
		if(channelInfo.type == ChannelInfo.TYPE_VOD_VIDEO) {
			mediaType = 4;
		}
		else if(channelInfo.type == ChannelInfo.TYPE_LIVE_VIDEO) {
			mediaType = 2;
		}
		else if(channelInfo.type == ChannelInfo.TYPE_LIVE_AUDIO) {
			mediaType = 1;
		}
		else {
			return error;
		}
		
		busy=true;
		
		currentChannel = channelInfo;
		
		Intent intent = new Intent(activity, MediaActivity.class);
		if(channelInfo.urlStates != null && channelInfo.urlStates.equals("0")) {
			intent.putExtra("weiboview_state", 4);
		}
		else {
			intent.putExtra("weiboview_state", 1);
		}
		
		intent.putExtra("media_type", mediaType);
		intent.putExtra("channel_url", channelInfo.url);
		intent.putExtra("channel_name", channelInfo.name);
		intent.putExtra("channel_video_list", channelInfo.videoList);
		intent.putExtra("channel_id", channelInfo.id);
		intent.putExtra("channel_version", channelInfo.version);
		intent.putExtra("chanel_bversion", channelInfo.bVersion);
		intent.putExtra("chanel_sversion", channelInfo.sVersion);
		intent.putExtra("channel_type", channelInfo.type);
		intent.putExtra("channel_urlstates", channelInfo.urlStates);
		intent.putExtra("channel_price", channelInfo.price);
		intent.putExtra("channel_fav", channelInfo.fav);
		intent.putExtra("channel_cpid", channelInfo.cpId);
		intent.putExtra("channel_epg_date", channelInfo.epgDate);
		intent.putExtra("channel_share_image_url", channelInfo.shareImageUrl);

		intent.putExtra("referrer", channelInfo.referrer);	
		
	    intent.putExtra("channel_loadingurl", channelInfo.loadingUrl);
	    intent.putExtra("channel_loadingVersion", channelInfo.loadingVersion);
	    intent.putExtra("channel_loadingimgname", channelInfo.loadingImgName);
		
		// The request code is the media type, and FLAG_ONE_SHOT lets this PendingIntent be sent a
		// single time.
		PendingIntent pi = PendingIntent.getActivity(activity, mediaType, intent, PendingIntent.FLAG_ONE_SHOT);
		if(pi != null) {
			try {
				pi.send(Activity.RESULT_OK);
				intentSent=true;
				// The recently played list shows the channels by this time, latest first.
				DbOperator.getInstance().updatePlayTime(channelInfo, System.currentTimeMillis());
				
				error = PlaybackLauncher.PLAY_SUCCESS;
			}
			catch(PendingIntent.CanceledException exception) {
				exception.printStackTrace();
				error = PlaybackLauncher.PLAY_ERROR;
			}
		}
		
		busy=false;
		
		return error;
	}

	
	/**
	 * Sends MediaActivity state 5 with the given type and no channel data, using request code 4.
	 * It returns PLAY_SUCCESS only if send does not throw.
	 */
	public static int launchWeiboActivity(int type, Activity activity) {
		int error = PlaybackLauncher.PLAY_ERROR;
		
		busy=true;
		
		Intent intent = new Intent(activity, MediaActivity.class);
		intent.putExtra("weiboview_state", 5);
		intent.putExtra("weibo_type", type);
		
		PendingIntent pi = PendingIntent.getActivity(activity, 4, intent, PendingIntent.FLAG_ONE_SHOT);
		if(pi != null) {
			try {
				pi.send(Activity.RESULT_OK);
				intentSent=true;
				
				error = PlaybackLauncher.PLAY_SUCCESS;
			}
			catch(PendingIntent.CanceledException exception) {
				exception.printStackTrace();
			}
		}
		
		busy=false;
				
		return error;
	}
	
	/**
	 * Maps the type to a media type as launchPlayerActivity does, except that live audio ends up
	 * as 0. For any other type it stops AudioService and cancels its notification first. If a
	 * player is marked as playing, it posts message 300 after 300 ms and reports PLAY_SUCCESS
	 * without sending anything.
	 */
	private static int startPlayback(ChannelInfo channelInfo, int playMode, Activity activity, Handler handler) {
		int error = PlaybackLauncher.PLAY_ERROR;
		int mediaType = 0;
		
		if(channelInfo.type == ChannelInfo.TYPE_VOD_VIDEO) {
			mediaType = 4;
		}
		else if(channelInfo.type == ChannelInfo.TYPE_LIVE_VIDEO) {
			mediaType = 2;
		}
		else if(channelInfo.type == ChannelInfo.TYPE_LIVE_AUDIO) {
			mediaType = 1;
		}
		else {
			return error;
		}
		
		// Starting a channel other than live audio stops the audio service and cancels its
		// notification.
		if(channelInfo.type != ChannelInfo.TYPE_LIVE_AUDIO) {
			//停止音频服务，并取消其通知
			Intent it = new Intent(activity, AudioService.class);		
			activity.stopService(it);
			NotificationManager nMgr=(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
			nMgr.cancel(MediaActivity.NOTIFY_ME_ID);
		}
		else {
			// Clearing the flags here means a live-audio request always passes the playing check
			// below and sends a new intent, with request code and media_type 0.
			playing = false;
			playStarted=false;
			mediaType=0;
		}

		if(!playing) {
			//使用PendingIntent发送播放请求	    
			Intent innerIntent = new Intent(activity, MediaActivity.class);
			innerIntent.putExtra("media_type", mediaType);
			innerIntent.putExtra("play_mode", playMode);
			innerIntent.putExtra("channel_url", channelInfo.url);
			innerIntent.putExtra("channel_name", channelInfo.name);
			innerIntent.putExtra("channel_video_list", channelInfo.videoList);
			innerIntent.putExtra("channel_id", channelInfo.id);
			innerIntent.putExtra("channel_version", channelInfo.version);
			innerIntent.putExtra("chanel_bversion", channelInfo.bVersion);
			innerIntent.putExtra("chanel_sversion", channelInfo.sVersion);
			innerIntent.putExtra("channel_urlstates", channelInfo.urlStates);
			innerIntent.putExtra("channel_type", channelInfo.type);
			innerIntent.putExtra("channel_price", channelInfo.price);
			innerIntent.putExtra("channel_fav", channelInfo.fav);
			innerIntent.putExtra("channel_cpid", channelInfo.cpId);
			innerIntent.putExtra("channel_epg_date", channelInfo.epgDate);
			innerIntent.putExtra("channel_share_image_url", channelInfo.shareImageUrl);

			innerIntent.putExtra("referrer", channelInfo.referrer);	
			
		    innerIntent.putExtra("channel_loadingurl", channelInfo.loadingUrl);
		    innerIntent.putExtra("channel_loadingVersion", channelInfo.loadingVersion);
		    innerIntent.putExtra("channel_loadingimgname", channelInfo.loadingImgName);
		    
			PendingIntent pi = PendingIntent.getActivity(activity, mediaType, innerIntent, PendingIntent.FLAG_ONE_SHOT);
			if(pi != null) {
				try {
			    	pi.send(Activity.RESULT_OK);
					error = PlaybackLauncher.PLAY_SUCCESS;
					// The flags are set only after send succeeds, so a CanceledException leaves
					// playing false and the next request can try again.
					playStarted=true;
					playing=true;
					intentSent=true;

					((GalmevelApplication)activity.getApplication()).getTracker().trackPageView("/play " + channelInfo.url);
					DbOperator.getInstance().updatePlayTime(channelInfo, System.currentTimeMillis());
				}
				catch(PendingIntent.CanceledException exception) {
					exception.printStackTrace();
					error = PlaybackLauncher.PLAY_ERROR;
				}
			}
		} else {
			//播放器仍在运行，稍后再试
			handler.sendEmptyMessageDelayed(300, 300L);
			error = PlaybackLauncher.PLAY_SUCCESS;
		}
		
		return error;
	}
	
	/**
	 * 预处理视频url，然后开始播放
	 */
	private static int prepareAndPlay(ChannelInfo channelInfo, int playMode, Handler handler, Activity activity) {
		int error=PlaybackLauncher.PLAY_ERROR;
		if(channelInfo == null) {
			return error;
		}
	
		// Reports 205 to the handler and fails without sending anything.
		if(channelInfo.url == null && handler != null) { //地址为空
			if(handler != null) {
				handler.sendEmptyMessage(205);
			}
			return error;
		}
		
		//获取url成功,开始播放
		if(handler != null) {
			handler.sendEmptyMessage(3);
		}
		
		// The count suffix is added to this separate object, so the caller's channelInfo.url,
		// which play and checkChannel test, keeps its value without the suffix.
		ChannelInfo channelCopy=new ChannelInfo();
		channelCopy.copyFrom(channelInfo);

        String count = "&count="+String.valueOf(((GalmevelApplication)activity.getApplication()).nextId());
                
        if ((channelCopy.type == ChannelInfo.TYPE_LIVE_VIDEO) || (channelCopy.type == ChannelInfo.TYPE_LIVE_AUDIO)) {
            // Example, with nextId giving 7: "stream/live" becomes "stream/live?&count=7", and
            // "stream/live?a=1" becomes "stream/live?a=1&count=7". VOD URLs are passed on without
            // the suffix.
            if(channelCopy.url.indexOf("?") == -1) {
                channelCopy.url += "?" + count;
            }
            else {
                channelCopy.url += count;
            }
        }
		
		error = startPlayback(channelCopy, playMode, activity, handler);
		
		return error;
	}
	
	/**
	 * Returns true when CODE equals "ERROR" in any letter case. It then stores DATA as an int in
	 * errorCode and, if showError is set and the handler is not null, sends 202. Example:
	 * {"CODE":"error","DATA":203} sets errorCode to 203 and returns true. A missing CODE or a
	 * non-integer DATA throws to the caller.
	 */
	private static boolean checkResponseError(JSONObject jsonObject, boolean showError, Handler handler) throws JSONException {
		boolean error = false;
		
		errorCode=PlaybackLauncher.PLAY_SUCCESS;
		if(jsonObject != null) {
			String code = jsonObject.getString("CODE");
			if(code != null) {
				if(code.equalsIgnoreCase("ERROR")) {
					errorCode=jsonObject.getInt("DATA");

					if (showError) {
						if(handler != null) {
							handler.sendEmptyMessage(202);
						}					
					}
					
					error=true;
				}
			}
		}
		
		return error;
	}
	
	public static void showErrorMessage(Context context, Handler handler) {
		// The default text is the unknown-error string followed by the code, e.g. 999 gives that
		// string plus "999". With no error recorded (0), the same text ends in "0".
		String description = context.getString(R.string.unknow_error_code)+errorCode;
		
        switch(errorCode) {
	        case 101:
	        	description = context.getString(R.string.user_exits);
	            break;
	        case 102:
        		description = context.getString(R.string.user_or_pass_error);
	            break;
	        case 103:
        		description = context.getString(R.string.use_more_device);
	            break;
	        case 104:
        		description = context.getString(R.string.mail_error);
	            break;
	        case 201:
        		description = context.getString(R.string.insufficient_balance);
	            break;
	        case 202:
        		description = context.getString(R.string.error_play_sign);
	            break;
	        case 203:
        		description = context.getString(R.string.error_play_expired_video);
	            break;
	        case 204:
        		description = context.getString(R.string.error_play_expired_cp);
	            break;
	        case 205:
        		description = context.getString(R.string.error_play_nourl);
	            break;
	        default:
	            break;
        }		

        if(description != null) {
        	// The handler is passed on together with the message text.
        	UserUtils.showMessageDialogThenNotify(context, description, handler);
        }			
	}
}
