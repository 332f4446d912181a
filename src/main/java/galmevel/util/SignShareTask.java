/*
 * Runs on a worker thread to publish a weibo status whose text is url plus path, attaching a
 * stored picture when asked, and then records the post on the app's server through
 * ServerApi.addPost. The outcome is 200 on success, a WeiboException's error code, or 201. run
 * maps it, by action, to a string resource and sends it to handler as a Message with what = status
 * and arg1 = resource id. Tokens come from WeiboSession, and ResponseException.ERROR40072 clears
 * that session.
 */
package galmevel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.R;
import galmevel.weibo2.ResponseException;
import galmevel.weibo2.SinaWeiboApi;
import galmevel.weibo2.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class SignShareTask implements Runnable {
	public static final int SHARETOWEIBO = 0;
	public static final int CHECKINWEIBO = 1;
	public static final int HOMESHARE = 2;

	public static final int SUCCESS = 200;
	public static final int FAILED = 201;
	public static final int BADREQUEST = 400;
	public static final int FORBIDDEN = 403;
	
	public static final int WEIBOPASSERROR = 40309;
	public static final int WEIBOREPEAT = 40025;
	
	
	public static boolean flag = false;
	
	Context context = null;
	String url = null;
	int action = 0;
	boolean withImage = false;
	Handler handler = null;
	String path = null;
	String uid = null;
	
	/**
	 * A null path makes the status text just url and forces uid to "0", ignoring id. Otherwise uid
	 * = id, which is later sent as the microVid argument of addPost.
	 */
	public SignShareTask(Context context, String url, String path, 
			String id, boolean withImage, 
			int action, 
			Handler handler) {
		this.context = context;
		this.url = url;
		this.withImage = withImage;
		this.action = action;
		this.handler = handler;
		if(path == null) {
			this.path =  "";
			uid = "0";
		} else {
			this.path = path;
			uid = id;
		}

	}
	@Override
	public void run() {
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		int status = FAILED;
		int resId = 0;
		try {
			if(withImage) {
		        // 优先使用签到图片，其次使用首页截图
		        String filePath = context.getFilesDir().getAbsolutePath() + "/" + "SignPic.png";
		        String filePath2 = context.getFilesDir().getAbsolutePath() + "/" + "HomeScreenshot.jpg";
		        String imageName = null;
		        if (new File(filePath).exists()) {
		        	imageName = "SignPic.png";
				} else if(new File(filePath2).exists()){
					imageName = "HomeScreenshot.jpg";
				} 
		        
		        // imageName stays null when neither file exists, and the status then goes out as
		        // text only.
		        if(imageName != null) {
					fis =  context.openFileInput(imageName);
					
			        // Reads the whole file into memory 1024 bytes at a time, because the upload
			        // takes one complete byte array.
			        byte[] buffer = new byte[1024];  
			        baos = new ByteArrayOutputStream();  
			        int len;
			        while((len = fis.read(buffer)) != -1){  
			            baos.write(buffer, 0, len);  
			        }
					
					status = postStatusWithImage(url + path, baos.toByteArray(), imageName);
				} else {
					status = postStatus(url + path);
				}
		        
			} else {
				try {
					status = postStatus(url + path);
				} catch (Exception e) {
 					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Any failure on the image path, such as openFileInput or read throwing, falls back to
			// posting the same text without a picture.
			status = postStatus(url + path);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// BADREQUEST, FORBIDDEN and every other unlisted code land in default, which rewrites
		// status to FAILED so the handler sees 201.
		switch (status) {
		case SUCCESS:
			if (action == SHARETOWEIBO || action == HOMESHARE) {
				resId = R.string.sinaweibo_sharesuccess;
			} else if (action == CHECKINWEIBO) {
				resId = R.string.sinaweibo_signsuccess;
			}
			break;
			
		case WEIBOPASSERROR:
			if (action == SHARETOWEIBO || action == HOMESHARE) {
				resId = R.string.weiboshare_pass_error;
			} else if (action == CHECKINWEIBO) {
				resId = R.string.weibosign_pass_error;
			}
			break;
		case WEIBOREPEAT:
			if (action == SHARETOWEIBO || action == HOMESHARE) {
				resId = R.string.sinaweibo_repeate;
			} else if (action == CHECKINWEIBO) {
				resId = R.string.sinasign_repeate;
			}
			break;
		case FAILED:
			if (action == SHARETOWEIBO || action == HOMESHARE) {
				resId = R.string.sinaweibo_sharefailed;
			} else if (action == CHECKINWEIBO) {
				resId = R.string.sinaweibo_signfailed;
			}
			break;
		// Besides picking the message, this case deletes the stored weibo session, fields and
		// database entries, before the handler is told.
		case ResponseException.ERROR40072:
			WeiboSession.clearSession(context);
			if (action == SHARETOWEIBO || action == HOMESHARE) {
				resId = R.string.authorizationReleaseShare;
			} else if (action == CHECKINWEIBO) {
				resId = R.string.authorizationReleaseSign;
			}
			break;
		default:
			if (action == SHARETOWEIBO || action == HOMESHARE) {
				resId = R.string.sinaweibo_sharefailed;
				status = FAILED;
			} else if (action == CHECKINWEIBO) {
				resId = R.string.sinaweibo_signfailed;
				status = FAILED;
			}
			break;
		}
		// resId stays 0 when action is none of the three constants, and then no message is sent at
		// all. In every other case handler must be non-null.
		if (resId != 0) {
			Message msg = new Message();
			msg.what = status;
			msg.arg1 = resId;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Posts the text, takes the "id" of the new weibo from the reply, and files it with
	 * ServerApi.addPost using PlaybackLauncher.currentChannel's fields, sourceType 1 and refPostId
	 * "0". The weibo is already published before addPost runs, and only a reply whose CODE equals
	 * SUCCESS, in any case, yields 200. A WeiboException returns its error code for run to map.
	 * Any other exception, such as a null current channel, leaves 201.
	 */
	private int postStatus(String status) {
		int resCode = FAILED;
		try {
			status = new String(status.getBytes("UTF-8"));
			SinaWeiboApi sina = newWeiboClient();
			// Without both stored tokens there is no client, so no request is made and the result
			// stays 201.
			if (sina != null) {
				String p = sina.postStatus(status);
				JSONObject jsonObj = new JSONObject(p);
				ChannelInfo channel = PlaybackLauncher.currentChannel;
				JSONObject obj = ServerApi.addPost(WeiboSession.userId, 
						url, String.valueOf(channel.id), 
						channel.name, channel.iconUrl, uid, 
						String.valueOf(channel.programId), GalmevelApplication.deviceTypeName, 
						1, jsonObj.getString("id"), "0");
				if (obj != null && obj.has("CODE") && 
						obj.getString("CODE").equalsIgnoreCase("SUCCESS")) {
					resCode = SUCCESS;
				}
			}
		} catch (WeiboException e) {
			resCode = e.getErrorCode();
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resCode;
	}
	
	/**
	 * Follows the same steps as postStatus but uploads pic under picName together with the text.
	 * No client means 201 without entering the try.
	 */
	private int postStatusWithImage(String status, byte[] pic, String picName) {
		int resCode = FAILED;
		SinaWeiboApi sina = newWeiboClient();
		if (sina != null) {
			try {
				status = new String(status.getBytes("UTF-8"));
				String p = sina.uploadStatusWithPic(status, pic, picName);
				JSONObject jsonObj = new JSONObject(p);
				ChannelInfo channel = PlaybackLauncher.currentChannel;
				JSONObject obj = ServerApi.addPost(WeiboSession.userId, 
						url, String.valueOf(channel.id),  
						channel.name, channel.iconUrl, uid, String.valueOf(channel.programId),
						GalmevelApplication.deviceTypeName, 1, jsonObj.getString("id"),  "0");
				if (obj != null && obj.has("CODE")
						&& obj.getString("CODE").equalsIgnoreCase("SUCCESS")) {
					resCode = SUCCESS;
				}
			} catch (WeiboException e) {
				resCode = e.getErrorCode();
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resCode;
	}

	/**
	 * Returns null unless getTokens yields both the access token and its secret. getTokens always
	 * builds a two-item array, so only the null checks can fail for its result.
	 */
	private static SinaWeiboApi newWeiboClient() {
		String[] accessToken = WeiboSession.getTokens();
		if (accessToken == null || accessToken.length != 2
				|| accessToken[0] == null || accessToken[1] == null) {
			return null;
		}
		SinaWeiboApi sina = new SinaWeiboApi();
		sina.setOAuthToken(accessToken[0], accessToken[1]);
		return sina;
	}

}
