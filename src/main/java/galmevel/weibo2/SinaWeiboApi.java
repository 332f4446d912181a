/*
 * Wraps Sina Weibo's v1 REST calls for the app. Each public method names an endpoint path and its
 * parameters. The private helper post turns the name/value pairs into Param objects and sends them
 * through one shared SinaHttpClient with getWithParams. The token pair from setOAuthToken lives in
 * that client, so it has to be set before any call that needs a signed-in user.
 * uploadStatusWithPic, getUserInfo and searchStatuses call the client directly, and only
 * isFollowing parses its reply; the others return the reply text as it comes.
 */
package galmevel.weibo2;

import galmevel.weibo.api.WeiboApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The project's own Sina Weibo client: the v1 REST calls over SinaHttpClient, form POSTs signed with
 * OAuth 1.0 (consumer source/appSecret, the user's token pair). A non-200 reply throws
 * ResponseException with Sina's error code.
 */
public final class SinaWeiboApi extends WeiboApi {

    /**
     * Static, so every instance shares one app key; uploadStatusWithPic sends it as the source
     * parameter.
     */
    public static String source = "YOUR_APP_KEY";
    public static String appSecret = "YOUR_APP_SECRET";

    private static final String BASE_URL = "http://api.t.sina.com.cn/";

    /**
     * One client per instance, and it keeps the token pair, so two instances can hold different
     * users' tokens.
     */
    private SinaHttpClient client = new SinaHttpClient();

    @Override
    public final void setOAuthToken(String token, String tokenSecret) {
        client.setToken(token, tokenSecret);
    }

    @Override
    public final String postStatus(String status) throws ResponseException {
        return post("statuses/update.json", "status", status);
    }

    /**
     * Multipart upload: status and source go as Params, and the picture bytes go as a FilePart
     * named by fileName.
     */
    public final String uploadStatusWithPic(String status, byte[] pic, String fileName)
            throws ResponseException {
        ArrayList<Param> params = new ArrayList<Param>();
        params.add(new Param("status", status));
        params.add(new Param("source", source));
        return client.signAndUpload(BASE_URL + "statuses/upload.json", params, new FilePart(pic), fileName);
    }

    @Override
    public final String postStatusWithAppend(String status, String url) throws ResponseException {
        // Joins text and link with a single space; for example "hi" and "u" give "hi u".
        return postStatus(status + " " + url);
    }

    @Override
    public final String commentStatus(String statusId, String comment) throws ResponseException {
        return post("statuses/comment.json", "id", statusId, "comment", comment);
    }

    @Override
    public final String repostStatus(String statusId, String status) throws ResponseException {
        return post("statuses/repost.json", "id", statusId, "status", status);
    }

    @Override
    public final String replyComment(String statusId, String commentId, String comment)
            throws ResponseException {
        return post("statuses/reply.json", "id", statusId, "cid", commentId, "comment", comment);
    }

    @Override
    public final String getUserShow(String userId) throws ResponseException {
        return post("users/show.json", "user_id", userId);
    }

    // The signed-in user's own profile.
    public final String getUserInfo() throws ResponseException {
        // Passes null as the parameter list, so only the URL and the signing go out.
        return client.postWithParam(BASE_URL + "account/verify_credentials.json", null);
    }

    @Override
    public final String followUser(String userId) throws ResponseException {
        return post("friendships/create.json", "user_id", userId);
    }

    @Override
    public final String unfollowUser(String userId) throws ResponseException {
        return post("friendships/destroy.json", "user_id", userId);
    }

    @Override
    public final String getComments(String statusId) throws ResponseException {
        return post("statuses/comments.json", "id", statusId);
    }

    // Whether the signed-in user follows userId: source.following of the reply.
    @Override
    public final boolean isFollowing(String userId) throws ResponseException {
        try {
            // A reply that is not JSON, or lacks a source object or its following boolean, lands
            // in the catch and reads as not following.
            return new JSONObject(post("friendships/show.json", "target_id", userId))
                    .getJSONObject("source").getBoolean("following");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    // The query comes URL-encoded (weibo.WeiboService.searchPosts) and goes in the URL as is.
    @Override
    public final String searchStatuses(String query) throws ResponseException {
        return client.postWithParam(BASE_URL + "statuses/search.json?q=" + query, null);
    }

    /**
     * namesAndValues alternates names and values: ("id", "7", "comment", "ok") gives two Params,
     * and an odd count reads past the end and throws ArrayIndexOutOfBoundsException.
     */
    private String post(String path, String... namesAndValues) throws ResponseException {
        ArrayList<Param> params = new ArrayList<Param>();
        for (int i = 0; i < namesAndValues.length; i += 2)
            params.add(new Param(namesAndValues[i], namesAndValues[i + 1]));
        return client.getWithParams(BASE_URL + path, params);
    }
}
