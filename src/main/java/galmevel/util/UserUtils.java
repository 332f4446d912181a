/*
 * Keeps user, device and playback state in static fields and turns server JSON into play URLs, URL
 * levels, programme guide entries and vote results, and it also shows prompt dialogs.
 * parseUserResponse sends the static userId to the server and returns its DATA object; getPlayUrls
 * and getUrlLevels look a channel id up in that object, and getPlayUrlsIfChanged uses lastUrlLevel
 * to skip a level that was asked for last time. mergeCurrentPlaying fetches the current-playing
 * data and folds it into an earlier result, which getEpgPrograms then reads by channel. appContext
 * is package-visible and is read by showLoadSoFailDialog and DownloadClickListener, so it has to
 * be set before either runs.
 */
package galmevel.util;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import galmevel.database.DbOperator;
import galmevel.dialog.CustomDialog;
import galmevel.model.AppConfig;
import galmevel.model.EpgProgram;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.R;
import galmevel.weibo.WeiboPost;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserUtils
{

	/**
	 * Programme guide types are 1-based; getEpgPrograms subtracts 1 to get the array slot, so
	 * CURRENT goes to [0] and NEXT to [1].
	 */
	public static final int EPG_TYPE_CURRENT = 1;

	public static final int EPG_TYPE_NEXT = 2;

	/**
	 * 首选的URL level是标清
	 */
	public static final int PREFER_URL_LEVEL_BIAO = 0;

	/**
	 * 首选的URL level是高清
	 */
	public static final int PREFER_URL_LEVEL_GAO = 1;

	/**
	 * 首选的URL level是超清
	 */
	public static final int PREFER_URL_LEVEL_CHAO = 2;

	/* 0代表 标清， 1代表高清， 2代表超清, -1代表自动 */
	public static final int PREFER_URL_LEVEL = 0;
	
	public static final int AUTO_SELECT_LEVEL = -1;

	public static int selectedLevel = 0;

	public static int defaultLevel = 0;

	/**
	 * Integer.MIN_VALUE means no level has been requested yet, so the first getPlayUrlsIfChanged
	 * call always fetches, also for AUTO_SELECT_LEVEL.
	 */
	private static int lastUrlLevel = Integer.MIN_VALUE;// 最近一次请求的url level

	public static boolean needsReload = false;

	public static AppConfig appConfig;

	/**
	 * Package-private so the listeners in this package can start activities with it; it is not
	 * assigned in this class.
	 */
	static Context appContext;

	/**
	 * 用户ID。读取失败时为0。
	 */
	public static int userId;

	/**
	 * 注册用户的用户名
	 */
	public static String userName;

	/**
	 * 设备ID
	 */
	public static String deviceId;

	public static final int USERNAME = 0;

	public static final int USERCREDIT = 1;

	/**
	 * 向服务器请求数据并解析返回结果。
	 * 
	 * @param context
	 * @return 成功时返回DATA对象，否则返回null。
	 */
	public static JSONObject parseUserResponse(Context context)
	{

		String result = context.getString(R.string.unknow_error_code);
		JSONObject data = null;
		// userId is whatever loadUserInfo last stored, which is 0 if no valid uid could be read.
		JSONObject response = ServerApi.getAllUrls(userId, GalmevelApplication.deviceTypeId);
		try 
		{
			if (response != null)
			{
				// getString and getInt throw when a key is missing; the catch below turns that
				// into a null result.
				String code = response.getString("CODE");
				if (code != null) 
				{
					if (code.equalsIgnoreCase("ERROR"))
					{
						// On ERROR, DATA holds a number that the switch maps to a message string;
						// an unknown number such as 999 keeps the generic text followed by "999".
						int errorCode = response.getInt("DATA");
						result = context.getString(R.string.unknow_error_code)
								+ errorCode;
						
						switch (errorCode) 
						{
							case 101:
								result = context.getString(R.string.user_exits);
								break;
							case 102:
								result = context.getString(R.string.user_or_pass_error);
								break;
							case 103:
								result = context.getString(R.string.use_more_device);
								break;
							case 104:
								result = context.getString(R.string.mail_error);
								break;
							case 201:
								result = context.getString(R.string.insufficient_balance);
								break;
							case 202:
								result = context.getString(R.string.error_play_sign);
								break;
							case 203:
								result = context.getString(R.string.error_play_expired_video);
								break;
							case 204:
								result = context.getString(R.string.error_play_expired_cp);
								break;
							case 205:
								result = context.getString(R.string.error_play_nourl);
								break;

							default:
								break;
						}
					} 
					else if (code.equalsIgnoreCase("SUCCESS"))
					{
						result = context.getString(R.string.register_success);
						// Only a SUCCESS code gives a non-null result; ERROR, any other code, a
						// null response or any JSON failure give null.
						data = response.getJSONObject("DATA");
					}
				}
			}
		}
		catch (Exception e) 
		{
		}
		return data;
	}

	/**
	 * 获取播放串
	 * 
	 * @param channelId
	 *            频道ID
	 * @param level
	 *            level，小于0时取第一个URL
	 * @param data
	 *            服务器端返回的数据。最原始的，没有解析过的数据。
	 * @return 字符串数组，[0]为分享图片，[1]为URL。
	 * @throws JSONException 
	 */
	public static String[] getPlayUrls(int channelId, int level, JSONObject data) throws JSONException
	{
		// [1] stays null when no entry matches the requested level; [0] is set whenever the
		// channel object is found.
		String[] result = new String[2];

		JSONObject channelObj = null;
		JSONArray urlList = null;
		if (data != null) 
		{
			 // org.json throws JSONException for a missing key rather than returning null, so an
			 // unknown channel id reaches the caller as an exception.
			 channelObj = data.getJSONObject(Integer.toString(channelId));
			if (channelObj != null) 
			{
				urlList = channelObj.getJSONArray("URLS");
				result[0] = channelObj.getString("SHAREIMG");
			}
			
			if (urlList != null)
			{
				String levelText = null;
				// A negative level leaves levelText null, so the first entry is taken. Otherwise
				// the level is matched as decimal text, e.g. level 2 matches URLLEVEL "2".
				if (level >= 0)
				{
					levelText = Integer.toString(level);
				}
				for (int i = 0; i < urlList.length(); i++)
				{
					JSONObject urlObj = urlList.getJSONObject(i);
					String urlLevel = urlObj.getString("URLLEVEL");
					if (urlLevel != null && (levelText == null || urlLevel.equalsIgnoreCase(levelText)))
					{
						result[1] = urlObj.getString("URL");
						// A match whose URLLEVEL is "0" also sets lastUrlLevel to 0. For example,
						// getPlayUrlsIfChanged with level -1 stores -1, the first entry is "0", so
						// lastUrlLevel becomes 0 and a next call with level 0 returns null.
						if (urlLevel.equalsIgnoreCase("0"))
						{
							lastUrlLevel = 0;
						}
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取播放串， level与上次的相等时返回null
	 * 
	 * @param channelId
	 *            频道ID
	 * @param level
	 *            level
	 * @param data
	 *            服务器端返回的数据。最原始的，没有解析过的数据。
	 * @return 字符串数组，[0]为分享图片，[1]为URL；level未改变时返回null。
	 */
	public static String[] getPlayUrlsIfChanged(int channelId, int level, JSONObject data)
	{
		String[] result = null;
		// lastUrlLevel is updated before parsing, so even when parsing throws, a later call with
		// the same level returns null without trying again.
		if (lastUrlLevel != level)
		{
			lastUrlLevel = level;
			try {
				result = getPlayUrls(channelId, level, data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * 获取节目源可用的URL level
	 * 
	 * @param channelId
	 *            频道ID
	 * @param data
	 *            服务器端返回的数据。最原始的，没有解析过的数据。
	 * @return URL level数组；URL数量不是2或3时返回null。
	 * @throws JSONException 
	 */
	public static int[] getUrlLevels(int channelId, JSONObject data) throws JSONException
	{
		// Only a list of exactly 2 or 3 entries gives an array, filled in list order; URLLEVEL
		// "0", "2" gives {0, 2}. A URLLEVEL that is not numeric makes Integer.valueOf throw
		// NumberFormatException, which is not a JSONException.
		int[] result = null;

		JSONObject channelObj = null;
		JSONArray urlList = null;
		if (data != null) 
		{
			 channelObj = data.getJSONObject(Integer.toString(channelId));
			if (channelObj != null) 
			{
				urlList = channelObj.getJSONArray("URLS");
			}
			if (urlList != null)
			{
				Log.i("UserUtils", urlList.length()+"");
				if (urlList.length() == 2)
				{
					result = new int[2];
					for (int i = 0; i < urlList.length(); i++)
					{
						JSONObject urlObj = urlList.getJSONObject(i);
						String urlLevel = urlObj.getString("URLLEVEL");
						result[i] = Integer.valueOf(urlLevel);
					}
				}
				else if (urlList.length() == 3)
				{
					result = new int[3];
					for (int i = 0; i < urlList.length(); i++)
					{
						JSONObject urlObj = urlList.getJSONObject(i);
						String urlLevel = urlObj.getString("URLLEVEL");
						result[i] = Integer.valueOf(urlLevel);
					}
				}
			}
			
		}
		return result;
	}

	/**
	 * 获取正在播送的节目数据
	 * 
	 * @param curTime
	 *            查询时间
	 * @return DATA对象，解析失败时为null
	 */
	private static JSONObject getCurrentPlaying(long curTime)
	{
		JSONObject result = null;
		String resultString = ServerApi.getCurrentPlaying(GalmevelApplication.deviceTypeId, curTime);

		try {
			JSONObject dataObj =  new JSONObject(resultString);
			result = dataObj.getJSONObject("DATA");
		} catch (JSONException e) {
			// A JSON parse failure or a missing DATA key is logged with the raw response and gives
			// null.
			Log.e("UserUtils", "getCurrPlayingObj result=" + resultString);
		}
		return result;
	}
	
	/**
	 * Mutates and returns src itself: each channel id key from the current-playing data overwrites the
	 * same key in src. Values that are not objects are skipped. A null or empty src is replaced by
	 * a fresh query that passes 0 as the time, not curTime.
	 */
	public static JSONObject mergeCurrentPlaying(long curTime, JSONObject src)
	{
		JSONObject result = null;
		// An empty src is treated the same as null.
		if (src != null && src.length() > 0)
		{
			result = src;
			JSONObject currSource = getCurrentPlaying(curTime);
			if (currSource != null)
			{
				@SuppressWarnings("rawtypes")
				Iterator keys = currSource.keys();
				if (keys != null)
				{
					while(keys.hasNext())
					{
						try
						{
							String key = (String) keys.next();
							// getJSONObject throws for a value that is not an object; the catch is
							// per key, so the remaining keys are still merged.
							result.put(key, currSource.getJSONObject(key));
						}
						catch (JSONException e)
						{
							
						}
					}
				}
			}
		}
		else
		{
			result = getCurrentPlaying(0);
		}
		return result;
	}
	

	/**
	 * 查询指定频道的EPG数据
	 * @param channelId
	 *            频道ID
	 * @param data
	 *            服务器端返回的数据
	 * @return 大小为2的数组，[0]为当前正在播送的EPG，[1]为下一个EPG。
	 */
	public static EpgProgram[] getEpgPrograms(int channelId, JSONObject data)
	{
		// Both slots stay null when data is null or the channel is missing. CURRENT and NEXT are
		// both fetched before either is filled, so a missing NEXT also leaves [0] null; a missing
		// field inside NEXT leaves [0] filled and [1] partly filled.
		EpgProgram[] result = new EpgProgram[2];

		if (data != null)
		{
			try {
				JSONObject channelObj = data.getJSONObject(String.valueOf(channelId));

				if (channelObj != null)
				{
					JSONObject currentObj = channelObj.getJSONObject("CURRENT");
					JSONObject nextObj = channelObj.getJSONObject("NEXT");
					EpgProgram epg = null;

					if (currentObj != null)
					{
						epg = new EpgProgram();
						result[EPG_TYPE_CURRENT - 1] = epg;
						epg.startTime = currentObj.getString("STARTTIME");
						epg.title = currentObj.getString("EPG_NAME");
						epg.shareMsg = currentObj.getString("SHAREMSG");
						epg.sinaImageUrl = currentObj.getString("SIGNURL");
						epg.signText = currentObj.getString("SIGNTEXT");
						epg.shareMsgQq = currentObj.getString("SHAREMSG_QQ");
						epg.qqImageUrl = currentObj.getString("SIGNURL_QQ");
						epg.signTextQq = currentObj.getString("SIGNTEXT_QQ");
					}

					if (nextObj != null) 
					{
						epg = new EpgProgram();
						result[EPG_TYPE_NEXT - 1] = epg;
						epg.title = nextObj.getString("EPG_NAME");
						epg.startTime = nextObj.getString("STARTTIME");
						epg.shareMsg = nextObj.getString("SHAREMSG");
						epg.sinaImageUrl = nextObj.getString("SIGNURL");
						epg.signText = nextObj.getString("SIGNTEXT");
						epg.shareMsgQq = nextObj.getString("SHAREMSG_QQ");
						epg.qqImageUrl = nextObj.getString("SIGNURL_QQ");
						epg.signTextQq = nextObj.getString("SIGNTEXT_QQ");
					}
				}
			}
			catch (JSONException e) 
			{
			}
		}
		return result;
	}

	/**
	 * 读取用户信息
	 */
	public static void loadUserInfo()
	{
		// Integer.parseInt also throws NumberFormatException for a null uid, so a missing or
		// non-numeric uid resets userId to 0 and clears userName as well.
		userName = DbOperator.getInstance().getInfo("username");
		try 
		{
			userId = Integer.parseInt(DbOperator.getInstance().getInfo("uid"));
		}
		catch (NumberFormatException e)
		{
			userId = 0;
			userName = null;
		}

	}

	/**
	 * 读取设备信息
	 */
	public static void loadDeviceId(Context context)
	{
		if (context != null) 
		{
			// "0" is used when there is no telephony service; getDeviceId itself may still return
			// null. A null context leaves deviceId as it was.
			TelephonyManager telephony = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			deviceId = (telephony != null) ? telephony.getDeviceId() : "0";
		}
	}

	/**
	 * 显示提示对话框。
	 * 
	 * @param context
	 * @param content
	 */
	public static CustomDialog showMessageDialog(Context context,
			String content)
	{
		// The OK listener holds this dialog, so OK only dismisses it; the dialog is already
		// showing when it is returned.
		final CustomDialog dialog = new CustomDialog(context,
				1, (byte) 0);
		dialog.setTitleText(context.getString(R.string.prompt))
				.setOkButton(context.getString(R.string.ok),
						new DialogDismissListener(dialog))
				.setMessage(content).show();

		return dialog;
	}
	
	public static void showLoadSoFailDialog()
	{
		// Built on appContext, not on a caller's context; OK opens the download URL through
		// DownloadClickListener and does not dismiss the dialog.
		final CustomDialog dialog = new CustomDialog(appContext,
				1, (byte) 0);
		dialog.setTitleText(appContext.getString(R.string.prompt))
				.setOkButton(appContext.getString(R.string.ok),
						new DownloadClickListener())
				.setMessage(appContext.getString(R.string.load_so_fail)).show();

	}
	
	/**
	 * 显示提示对话框，点击确定后通知handler。
	 * 
	 * @param context
	 * @param content
	 * @param handler
	 */
	public static CustomDialog showMessageDialogThenNotify(Context context,
			String content, Handler handler)
	{
		final CustomDialog dialog = new CustomDialog(context,
				1, (byte) 0);
		// OK dismisses the dialog and then sends empty message 4 to handler, so handler must not
		// be null or the click throws.
		dialog.setTitleText(context.getString(R.string.prompt))
				.setOkButton(context.getString(R.string.ok),
						new DialogDismissAndNotifyListener(dialog, handler))
				.setMessage(content).show();

		return dialog;
	}

	/**
	 * 以参数1向服务器提交微博。
	 * 
	 * @param post
	 *            微博对象
	 * @return 服务器返回成功且DATA为"1"时为true，否则为false。
	 */
	public static boolean votePostUp(WeiboPost post)
	{
		// Returns true only when CODE is SUCCESS and DATA equals "1" ignoring case; a null
		// response, another code or a missing key gives false. post must not be null.
		JSONObject object = ServerApi.setPostNum(ServerApi.POST_UP, post.getPostId());
		if (object != null)
		{
			try 
			{
				String code = object.getString("CODE");
				if (code != null && code.equalsIgnoreCase("SUCCESS"))
				{
					String dataVal = object.getString("DATA");
					if (dataVal != null)
					{
						return dataVal.equalsIgnoreCase("1");
					}
				}
			}
			catch (JSONException e) 
			{
			}
		}

		return false;
	}

	/**
	 * 以参数0向服务器提交微博。
	 * 
	 * @param post
	 *            微博对象
	 * @return 服务器返回成功且DATA为"1"时为true，否则为false。
	 */
	public static boolean votePostDown(WeiboPost post)
	{
		// Same as votePostUp but sends 0 instead of 1.
		JSONObject object = ServerApi.setPostNum(ServerApi.POST_DOWN, post.getPostId());
		if (object != null) 
		{
			try
			{
				String code = object.getString("CODE");
				if (code != null && code.equalsIgnoreCase("SUCCESS"))
				{
					String dataVal = object.getString("DATA");
					if (dataVal != null) {
						return dataVal.equalsIgnoreCase("1");
					}
				}
			}
			catch (JSONException e) 
			{
			}
		}

		return false;
	}
	
	
	/**
	 * 显示确认对话框。
	 * 
	 * @param context
	 * @param content
	 */
	public static CustomDialog showConfirmDialog(Context context,
			String content, String okButtonText,
			View.OnClickListener okListener, String cancelButtonText,
			View.OnClickListener cancelListener)
	{
		// The caller's listeners are attached as given; unlike the message dialogs, this method
		// adds no dismiss listener of its own.
		final CustomDialog dialog = new CustomDialog(context,
				2, (byte) 0);
		dialog.setTitleText(context.getString(R.string.prompt))
				.setMessage(content)
				.setOkButton(okButtonText, okListener)
				.setCancelButton(cancelButtonText, cancelListener).show();

		return dialog;
	}
	
}
