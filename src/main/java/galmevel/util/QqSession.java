/*
 * Keeps the logged-in QQ weibo account in static fields shared across the process and mirrors them
 * to DbOperator's key-value store under qqweibo_ keys. loadSession fills memory from storage,
 * saveSession writes the non-null fields back, and clearSession wipes both. QqShareTask reads the
 * tokens through getTokens and reads userId directly.
 */
package galmevel.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import galmevel.database.DbOperator;

public final class QqSession {

	/**
	 * Result codes compared with a post's error code: QqShareTask treats SUCCESS as a posted
	 * message and REPEATE as a repeated one.
	 */
	public final static int CONTENTTOOLONG = 8;
	public final static int REPEATE = 13;
	
	public final static int SUCCESS = 0;

	public static String screenName;
	public static String openId;
	public static String userId;
	public static String accessToken;
	public static String accessTokenSecret;
	public static String location;
	public static String userSex;
	public static String weiboCount;
	public static String fansCount;

	public static String followerCount;
	public static Drawable headIcon;

	/**
	 * Overwrites every field, including ones already set, with the stored value for its key.
	 * headIcon comes from the local file qqweibo_head.png, which is the only use of context.
	 */
	public static void loadSession(Context context) {

		accessToken = DbOperator.getInstance().getInfo("qqweibo_tokenkey");
		accessTokenSecret = DbOperator.getInstance().getInfo("qqweibo_tokensecret");
		screenName = DbOperator.getInstance().getInfo("qqweibo_username");
		openId = DbOperator.getInstance().getInfo("qqweibo_userid");
		userId = DbOperator.getInstance().getInfo("qqweibo_tv3_userid");
		headIcon = ImageFileUtils.loadLocalDrawable(context, "qqweibo_head.png");
		location = DbOperator.getInstance().getInfo("qqweibo_userlocation");
		userSex = DbOperator.getInstance().getInfo("qqweibo_usersex");
		followerCount = DbOperator.getInstance().getInfo("qqweibo_followercount");
		weiboCount = DbOperator.getInstance().getInfo("qqweibo_weibocount");
		fansCount = DbOperator.getInstance().getInfo("qqweibo_fanscount");
	}

	/**
	 * Clears memory first, then storage. openId becomes an empty string, not null, so a later
	 * saveSession() writes it back. headIcon keeps its drawable; only the file is deleted.
	 */
	public static void clearSession(Context context) {

		accessToken = null;
		accessTokenSecret = null;
		screenName = null;
		openId = "";
		userId = null;
		location = null;
		userSex = null;
		followerCount = null;
		weiboCount = null;
		fansCount = null;
		// Memory is already cleared at this point, so a failing delete leaves the later keys and
		// the head file in storage, while the fields stay empty until the next loadSession.
		try {
			DbOperator.getInstance().deleteInfo("qqweibo_tokenkey");
			DbOperator.getInstance().deleteInfo("qqweibo_tokensecret");
			DbOperator.getInstance().deleteInfo("qqweibo_username");
			DbOperator.getInstance().deleteInfo("qqweibo_userid");
			DbOperator.getInstance().deleteInfo("qqweibo_tv3_userid");
			DbOperator.getInstance().deleteInfo("qqweibo_userlocation");
			DbOperator.getInstance().deleteInfo("qqweibo_usersex");
			DbOperator.getInstance().deleteInfo("qqweibo_followercount");
			DbOperator.getInstance().deleteInfo("qqweibo_weibocount");
			DbOperator.getInstance().deleteInfo("qqweibo_fanscount");
			ImageFileUtils.deleteFile(context, "qqweibo_head.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks memory only: if tokens are stored but loadSession has not run yet, this returns false
	 * even though getTokens would find them.
	 */
	public static boolean isLoggedIn() {
		return (accessToken != null) && (accessTokenSecret != null);
	}

	/**
	 * Always returns two entries, token then secret. Each one falls back to storage on its own
	 * when its field is null and then holds whatever getInfo returns; QqShareTask checks both for
	 * null.
	 */
	public static String[] getTokens() {

		String[] tokens = new String[2];
		if (accessToken != null) {
			tokens[0] = accessToken;
		} else {
			tokens[0] = DbOperator.getInstance().getInfo("qqweibo_tokenkey");
		}
		if (accessTokenSecret != null) {
			tokens[1] = accessTokenSecret;
		} else {
			tokens[1] = DbOperator.getInstance()
					.getInfo("qqweibo_tokensecret");
		}
		return tokens;
	}

	/**
	 * Writes only non-null fields, so a null never erases a stored entry; clearSession() does that.
	 * headIcon is not written here.
	 */
	public static void saveSession() {
		// A write that fails stops all the writes after it; the exception is printed and not
		// passed on.
		try {
			if (screenName != null) {
				DbOperator.getInstance().putInfo("qqweibo_username", screenName);
			}
			if (openId != null) {
				DbOperator.getInstance().putInfo("qqweibo_userid", openId);
			}
			if (userId != null) {
				DbOperator.getInstance().putInfo("qqweibo_tv3_userid",
						userId);
			}
			if (accessToken != null) {
				DbOperator.getInstance().putInfo("qqweibo_tokenkey", accessToken);
			}
			if (accessTokenSecret != null) {
				DbOperator.getInstance().putInfo("qqweibo_tokensecret",
						accessTokenSecret);
			}
			if (location != null) {
				DbOperator.getInstance().putInfo("qqweibo_userlocation",
						location);
			}
			if (userSex != null) {
				DbOperator.getInstance().putInfo("qqweibo_usersex", userSex);
			}
			if (followerCount != null) {
				DbOperator.getInstance().putInfo("qqweibo_followercount",
						followerCount);
			}
			if (weiboCount != null) {
				DbOperator.getInstance().putInfo("qqweibo_weibocount",
						weiboCount);
			}
			if (fansCount != null) {
				DbOperator.getInstance().putInfo("qqweibo_fanscount", fansCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
