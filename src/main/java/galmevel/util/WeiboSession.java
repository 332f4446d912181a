/*
 * Holds the signed-in weibo user as static fields shared across the app and mirrors them in
 * DbOperator's key-value info store under sinaweibo_* keys. loadSession fills the fields from the
 * store, saveSession writes back each non-null field, and clearSession empties both the fields and
 * the store and deletes the saved head image. uid "0" marks no login. getTokens reads the two
 * OAuth values from memory first and the store second, and SignShareTask builds its client from
 * them. sendSms opens the SMS composer with a preset body.
 */
package galmevel.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import galmevel.database.DbOperator;
import galmevel.player.society.R;

public final class WeiboSession {

    public static String weiboCount;
    public static String followerCount;

    public static String fansCount;

    public static String screenName;

    /** 新浪微博访问凭证 */
    public static String accessToken;

    /** accessToken 密钥 */
    public static String accessTokenSecret;

    /** 用户的微博ID */
    public static String uid = "0";

    /** 用户头像 */
    public static Drawable headIcon;

    /** GalmevelUID */
    public static String userId = "";
    
    public static String userSex = "";
    public static String location;

    /**
     * 从数据库加载session
     */
    public static void loadSession(Context context) {
        String name = DbOperator.getInstance().getInfo(
                "sinaweibo_screenname");
        String id = DbOperator.getInstance().getInfo(
                "sinaweibo_uid");
        accessToken = DbOperator.getInstance().getInfo(
                "sinaweibo_accesstoken");
        accessTokenSecret = DbOperator.getInstance().getInfo(
                "sinaweibo_accesstokensecret");
        screenName = name;
        // The head icon is not kept in the database; it is read from the local file
        // sinaweibo_head.png, which clearSession deletes.
        headIcon = ImageFileUtils.loadLocalDrawable(context,
        		"sinaweibo_head.png");
        userId = DbOperator.getInstance().getInfo(
                "sinaweibo_userid_tv3");
        location = DbOperator.getInstance().getInfo(
                "sinaweibo_userlocation");
        userSex = DbOperator.getInstance().getInfo(
                "sinaweibo_usersex");
        followerCount = DbOperator.getInstance().getInfo(
                "sinaweibo_followercount");
        weiboCount = DbOperator.getInstance().getInfo(
                "sinaweibo_weibocount");
        fansCount = DbOperator.getInstance().getInfo(
                "sinaweibo_fanscount");
        // Every other field takes whatever getInfo returns for its key. Only uid is normalized, so
        // a missing or empty stored uid becomes "0".
        if (id != null && !id.equals("")) {
            uid = id;
        } else {
            uid = "0";
        }
    }

    /**
     * Depends only on uid, not on the tokens, so a session with a uid but no tokens still counts
     * as logged in while newWeiboClient returns null. uid must be non-null here.
     */
    public static boolean isLoggedIn() {
        return !uid.equals("0");
    }

    /** 清理session */
    public static void clearSession(Context context) {
        // The in-memory fields are cleared first, so they are empty even if a database delete
        // below throws.
        screenName = null;
        accessToken = null;
        accessTokenSecret = null;
        // uid goes back to "0" rather than null, because isLoggedIn calls uid.equals.
        uid = "0";
        headIcon = null;
        userId = null;
        location = null;
        userSex = null;
        followerCount = null;
        weiboCount = null;
        fansCount = null;
        try {
            DbOperator.getInstance().deleteInfo(
                    "sinaweibo_screenname");
            DbOperator.getInstance().deleteInfo(
                    "sinaweibo_uid");
            DbOperator.getInstance().deleteInfo(
                    "sinaweibo_userid_tv3");
            DbOperator.getInstance().deleteInfo(
                    "sinaweibo_accesstoken");
            DbOperator.getInstance().deleteInfo(
                    "sinaweibo_accesstokensecret");
            DbOperator.getInstance().deleteInfo(
                    "sinaweibo_userlocation");
            DbOperator.getInstance().deleteInfo(
                    "sinaweibo_usersex");
            DbOperator.getInstance().deleteInfo(
                    "sinaweibo_followercount");
            DbOperator.getInstance().deleteInfo(
                    "sinaweibo_weibocount");
            DbOperator.getInstance().deleteInfo(
                    "sinaweibo_fanscount");
            ImageFileUtils.deleteFile(context,"sinaweibo_head.png");
        } catch (Exception e) {
            // If any delete throws, the remaining deletes and the head-image removal are skipped
            // and the method returns quietly.
            return;
        }

    }

    // 获取 token
    public static String[] getTokens() {
        // Always a two-item array. Each slot falls back to the stored value only when its
        // in-memory field is null, and the stored value is not copied back into the field.
        String[] result = new String[2];
        if (accessToken != null) {
            result[0] = accessToken;
        } else {
            result[0] = DbOperator.getInstance().getInfo(
                    "sinaweibo_accesstoken");
        }

        if (accessTokenSecret != null) {
            result[1] = accessTokenSecret;
        } else {
            result[1] = DbOperator.getInstance().getInfo(
                    "sinaweibo_accesstokensecret");
        }
        return result;
    }

    /**
     * Writes only non-null fields, so a field set to null keeps its old stored value; only
     * clearSession removes keys. uid is written even when it is "0". headIcon is not saved here.
     */
    public static void saveSession() {
        if (accessToken != null) {
            DbOperator.getInstance().putInfo(
                    "sinaweibo_accesstoken", accessToken);
        }

        if (accessTokenSecret != null) {
            DbOperator.getInstance()
                    .putInfo("sinaweibo_accesstokensecret", accessTokenSecret);
        }

        if (uid != null) {
            DbOperator.getInstance()
                    .putInfo("sinaweibo_uid", uid);
        }

        if (userId != null) {
            DbOperator.getInstance()
                    .putInfo("sinaweibo_userid_tv3", userId);
        }

        if (screenName != null) {
            DbOperator.getInstance().putInfo(
                    "sinaweibo_screenname", screenName);
        }

        if (location != null) {
            DbOperator.getInstance().putInfo(
                    "sinaweibo_userlocation", location);
        }
        
        if (userSex != null) {
            DbOperator.getInstance().putInfo(
                    "sinaweibo_usersex", userSex);
        }
        if (followerCount != null) {
            DbOperator.getInstance().putInfo(
                    "sinaweibo_followercount", followerCount);
        }
        if (weiboCount != null) {
            DbOperator.getInstance().putInfo(
                    "sinaweibo_weibocount", weiboCount);
        }
        if (fansCount != null) {
            DbOperator.getInstance()
                    .putInfo("sinaweibo_fanscount", fansCount);
        }
    }

    /**
     * Opens the SMS composer with ACTION_SENDTO. A null phoneNo gives a bare "smsto:" with no
     * recipient filled in. The body is the weibo_sina string resource.
     */
    public static void sendSms(Context context,String phoneNo) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(phoneNo != null ? "smsto:" + phoneNo : "smsto:"));
        intent.putExtra("sms_body", context.getString(R.string.weibo_sina));
        context.startActivity(intent);
    }
}
