/*
 * Static glue between a WeiboApi client and the app's own server. Each action picks Sina or
 * Tencent handling by the client's runtime type (SinaWeiboApi or TencentWeibo) and calls the
 * client; write actions then record the result through ServerApi using the new status or comment
 * id. Sina responses carry that id at the top level, Tencent responses under data.id. Action
 * methods return successCode, errorCode or the WeiboException's own code, and fetch methods return
 * a raw List of WeiboPost or Comment that is empty on any failure. Every call shares the static
 * code fields and the session user ids held in WeiboSession and QqSession.
 */
package galmevel.weibo;

import android.util.Log;

import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.util.QqSession;
import galmevel.util.ServerApi;
import galmevel.util.WeiboSession;
import galmevel.weibo2.ResponseException;
import galmevel.weibo2.SinaWeiboApi;
import galmevel.weibo2.TencentWeibo;
import galmevel.weibo.api.WeiboApi;
import galmevel.weibo2.WeiboException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeiboService
{
    /**
     * Values of the PARAMS field read by parseKeywords.
     */
    public final static int TYPE_CP         = 1;
    public final static int TYPE_CHANNEL    = 2;
    public final static int TYPE_PROGRAMS   = 3;
    
    /**
     * These are non-final statics. Every action method starts from errorCode and switches to
     * successCode only when all its steps finish, so reassigning either one changes what every
     * method reports.
     */
    public static int errorCode = 1;
    public static int successCode = 0;
    public static int sinaRepeatCode = ResponseException.ERROR40025;
    public static int qqRepeatCode = QqSession.REPEATE;

    /**
     * Tag and switch for the Log.i calls in extractKeywords; while debugLog is false nothing is
     * logged.
     */
    private static String logTag = "WeiboOprate";
    private static boolean debugLog = false;

    /**
     * Fetches the server's post list for the channel, passing lastModify through to
     * ServerApi.getPostList, and wraps each DATA element with the server-record WeiboPost
     * constructor. A missing DATA key or an empty array gives an empty list.
     */
    public static List fetchPostsByChannel(ChannelInfo channel, long lastModify)
    {
        try {
            JSONObject postListRespond = ServerApi.getPostList(channel.id, lastModify);
            if (postListRespond.isNull("DATA"))
                return Collections.emptyList();

            JSONArray postList = postListRespond.getJSONArray("DATA");
            if(postList != null && postList.length() != 0)
            {
                List result = new ArrayList();

                // A JSONException on any element drops the posts built so far and returns an empty
                // list.
                for (int i = 0; i < postList.length(); ++i)
                {
                    WeiboPost post = new WeiboPost(postList.getJSONObject(i));
                    result.add(post);
                }
                return result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Reposts rePost with text as the added comment. If rePost has a server postId, it then
     * records the repost on the server with the new status id, using the original's postId as the
     * reference. A post built from a search has no postId, so only the repost happens.
     */
    public static int forwardPost(WeiboApi weiboApi, String text, WeiboPost rePost)
    {
        int result = errorCode;
        try {
            JSONObject postResult = new JSONObject(weiboApi.repostStatus(rePost.getWeiboPostId(), text));
            if (rePost.getPostId() != null)
            {
                if (weiboApi instanceof SinaWeiboApi)
                {
                    // This branch uses the Sina session's user id and the other uses the Tencent
                    // one; the new id comes from the top level of the API response.
                    ServerApi.addPost(WeiboSession.userId,
                                      text,
                                      rePost.getVideoId(),
                                      rePost.getVideoName(),
                                      rePost.getProgramName(),
                                      rePost.getMicroVid(),
                                      rePost.getCpId(),
                                      rePost.getDeviceId(),
                                      rePost.getSourceType(),
                                      postResult.getString("id"),
                                      rePost.getPostId());
                }
                else if (weiboApi instanceof TencentWeibo)
                {
                    ServerApi.addPost(QqSession.userId,
                                      text,
                                      rePost.getVideoId(),
                                      rePost.getVideoName(),
                                      rePost.getProgramName(),
                                      rePost.getMicroVid(),
                                      rePost.getCpId(),
                                      rePost.getDeviceId(),
                                      rePost.getSourceType(),
                                      postResult.getJSONObject("data").getString("id"),
                                      rePost.getPostId());
                }
            }
            // Reached only after the repost and any server record succeed. If the repost succeeds
            // but its response lacks the id, the JSONException path returns errorCode even though
            // the status was reposted.
            result = successCode;
        } catch (WeiboException e) {
            result = e.getErrorCode();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Comments on the post's status, then records the comment on the server if the post has a
     * server postId, tagged with the app's device type name and the new comment id.
     */
    public static int commentOnPost(WeiboApi weiboApi, String text, WeiboPost post)
    {
        int result = errorCode;
        try {
            JSONObject commentResult = new JSONObject(weiboApi.commentStatus(post.getWeiboPostId(), text));
            if (post.getPostId() != null)
            {
                if (weiboApi instanceof SinaWeiboApi)
                {
                    ServerApi.addComment(WeiboSession.userId,
                                         post.getPostId(),
                                         text,
                                         GalmevelApplication.deviceTypeName,
                                         commentResult.getString("id"));
                }
                else if (weiboApi instanceof TencentWeibo)
                {
                    ServerApi.addComment(QqSession.userId,
                                         post.getPostId(),
                                         text,
                                         GalmevelApplication.deviceTypeName,
                                         commentResult.getJSONObject("data").getString("id"));
                }
            }
            // As in forwardPost, a response without the expected id returns errorCode even though
            // the comment was made.
            result = successCode;
        } catch (WeiboException e) {
            result = e.getErrorCode();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns successCode when the client call returns normally and the exception's code
     * otherwise; nothing is recorded on the server.
     */
    public static int followUser(WeiboApi weiboApi, String userId) {
        int result = errorCode;
        try {
            weiboApi.followUser(userId);
            result = successCode;
        } catch (WeiboException e) {
            result = e.getErrorCode();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Handles codes the same way as followUser.
     */
    public static int unfollowUser(WeiboApi weiboApi, String userId) {
        int result = errorCode;
        try {
            weiboApi.unfollowUser(userId);
            result = successCode;
        } catch (WeiboException e) {
            result = e.getErrorCode();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads a post's comments by its weibo status id. Sina's response is parsed as a top-level
     * JSON array and Tencent's as data.info; each element becomes a Comment built with the
     * matching layout flag.
     */
    public static List fetchComments(WeiboApi weiboApi, WeiboPost post)
    {
        try
        {
            List commentList;
            if (weiboApi instanceof SinaWeiboApi)
            {
                String commentResult = weiboApi.getComments(post.getWeiboPostId());
                if (commentResult != null)
                {
                    JSONArray comments = new JSONArray(commentResult);
                    // A null response or an empty array is not returned here; control moves on to
                    // the Tencent check and then to the empty list.
                    if(comments.length() != 0)
                    {
                        commentList = new ArrayList();
                        for (int i = 0; i < comments.length(); i++)
                        {
                            Comment weiboComment = new Comment(comments.getJSONObject(i), true);
                            commentList.add(weiboComment);
                        }
                        return commentList;
                    }
                }
            }

            if(weiboApi instanceof TencentWeibo)
            {
                String commentResult = weiboApi.getComments(post.getWeiboPostId());
                if(commentResult != null)
                {
                    JSONObject allObject = new JSONObject(commentResult);
                    // getJSONArray throws when data or info is missing, so that case ends in the
                    // JSONException handler with an empty list.
                    JSONArray comments = allObject.getJSONObject("data").getJSONArray("info");
                    if(comments != null && comments.length() != 0)
                    {
                        commentList = new ArrayList();
                        for (int i = 0; i < comments.length(); i++)
                        {
                            Comment weiboComment = new Comment(comments.getJSONObject(i), false);
                            commentList.add(weiboComment);
                        }
                        return commentList;
                    }
                }
            }

            return Collections.emptyList();
        }
        catch (WeiboException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Returns null when the client is neither type or getUserShow throws. A response that the user
     * class cannot fully parse still yields an object with default fields.
     */
    public static LoginResult fetchUserProfile(WeiboApi api, String userId)
    {
        LoginResult result = null;
        try {
            if (api instanceof SinaWeiboApi)
                result = new TwitterUser(api.getUserShow(userId));
            if (api instanceof TencentWeibo)
                result = new TencentUser(api.getUserShow(userId));
        } catch (WeiboException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null comment returns errorCode without calling the API. The comment's status id and its
     * own id are passed in that order.
     */
    public static int replyToComment(WeiboApi weiboApi, Comment replyComment, String text)
    {
        int result = errorCode;
        if (replyComment != null)
        {
            try {
                // The status id comes from the Comment's status or source object, and it is null
                // if that object was absent.
                weiboApi.replyComment(replyComment.getStatusId(), replyComment.getCommentId(), text);
                result = successCode;
            } catch (WeiboException e2) {
                result = e2.getErrorCode();
                e2.printStackTrace();
            }
            return result;
        }
        return errorCode;
    }

    /**
     * Posts with microVideoUrl appended when it is non-blank, otherwise text only, then records the
     * post on the server under the given userId. channel must be non-null for Sina and Tencent,
     * since its id, name and cpId are sent.
     */
    public static int publishPost(WeiboApi weiboApi,
                           String text,
                           String userId,
                           ChannelInfo channel,
                           String microVideoUrl,
                           String microVid, String name)
    {
        int result = errorCode;
        try {
            JSONObject postResult;
            // A URL of only whitespace counts as blank, e.g. "  " trims to length 0 and the text
            // is posted alone.
            if((microVideoUrl != null) && (microVideoUrl.trim().length() > 0))
            {
                postResult = new JSONObject(weiboApi.postStatusWithAppend(text, microVideoUrl));
            }
            else
            {
                postResult = new JSONObject(weiboApi.postStatus(text));
            }
            // A null name falls back to channel.name.
            String program_name;
            if (name == null) {
                program_name = channel.name;
            } else {
                program_name = name;
            }

            // Source types 1 and 2 match WeiboPost.getSourceType; "0" is passed where forwardPost
            // passes the original post's postId, and channel.cpId fills the cpId position.
            if (weiboApi instanceof SinaWeiboApi)
            {
                ServerApi.addPost(userId,
                                  text,
                                  String.valueOf(channel.id),
                                  channel.name,
                                  program_name,
                                  microVid,
                                  String.valueOf(channel.cpId),
                                  GalmevelApplication.deviceTypeName,
                                  1,
                                  postResult.getString("id"),
                                  "0");
            }
            else if (weiboApi instanceof TencentWeibo)
            {
                ServerApi.addPost(userId,
                                  text,
                                  String.valueOf(channel.id),
                                  channel.name,
                                  program_name,
                                  microVid,
                                  String.valueOf(channel.cpId),
                                  GalmevelApplication.deviceTypeName,
                                  2,
                                  postResult.getJSONObject("data").getString("id"),
                                  "0");
            }
            // An api of neither type posts the status, records nothing and still returns
            // successCode.
            result = successCode;
        } catch (WeiboException e) {
            result = e.getErrorCode();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the channel's keywords joined by spaces, or null. Only CODE "SUCCESS" (any case) is
     * read. PARAMS 1 (TYPE_CP) nests channels under the channel's cpId, then CHANNELS; 2 keys them
     * directly in DATA; 3 or more yields null.
     */
    public static String parseKeywords(ChannelInfo channel, JSONObject dataObj)
    {
        String result = null;
        if(dataObj != null)
        {
            try {
                // getString throws when CODE is missing, which ends in the catch and returns null.
                if (dataObj.getString("CODE").equalsIgnoreCase("SUCCESS"))
                {
                    JSONObject jsonObj = dataObj.getJSONObject("DATA");
                    int params = jsonObj.getInt("PARAMS");
                    // The test is "at most 2", so a PARAMS of 0 or a negative number is also
                    // looked up directly in DATA, the same as 2.
                    if(params <= TYPE_CHANNEL)
                    {
                        if (params == TYPE_CP)
                        {
                            // The cpId is turned into a key string, e.g. cpId 7 looks up "7". A
                            // missing key throws rather than returning null, so the result is
                            // null.
                            JSONObject channelsObj = jsonObj.getJSONObject(channel.cpId + "");
                            if(channelsObj != null)
                            {
                                jsonObj = channelsObj.getJSONObject("CHANNELS");
                            }
                        }
                        result = extractKeywords(channel.id, jsonObj);
                    }
                }
            }
            catch (JSONException e)
            {
                // A missing DATA, PARAMS or CHANNELS key lands here and null is returned.
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Searches statuses with the client and builds each result with the API-status WeiboPost
     * constructor. A null response, an unknown client type or any caught exception gives an empty
     * list.
     */
    public static List searchPosts(WeiboApi weiboApi, String query)
    {
        try
        {
            if (weiboApi instanceof SinaWeiboApi)
            {
                // Only the Sina query is URL-encoded, as UTF-8, e.g. "a b" becomes "a+b"; the
                // Tencent branch sends the query unchanged.
                String encodedQuery = URLEncoder.encode(query, "utf-8");
                if(weiboApi.searchStatuses(encodedQuery) != null)
                {
                    List sinaPosts = new ArrayList();
                    // The search is requested a second time here, so the list is built from this
                    // response rather than from the one checked for null.
                    JSONArray posts = new JSONArray(weiboApi.searchStatuses(encodedQuery));
                    for (int i = 0; i < posts.length(); i++)
                    {
                        WeiboPost post = new WeiboPost(posts.getJSONObject(i), weiboApi);
                        sinaPosts.add(post);
                    }
                    return sinaPosts;
                }
            }
            else if (weiboApi instanceof TencentWeibo)
            {
                String tencentResult = weiboApi.searchStatuses(query);
                if(tencentResult != null)
                {
                    List tencentPosts = new ArrayList();
                    JSONObject allObject = new JSONObject(tencentResult);
                    JSONArray posts = allObject.getJSONObject("data").getJSONArray("info");
                    for (int i = 0; i < posts.length(); i++)
                    {
                        WeiboPost post = new WeiboPost(posts.getJSONObject(i), weiboApi);
                        tencentPosts.add(post);
                    }
                    return tencentPosts;
                }
            }
        }
        catch (WeiboException e)
        {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       } catch (JSONException e) {
          e.printStackTrace();
       }
        return Collections.emptyList();
    }

    /**
     * Looks up the channel id as a string key, e.g. 12 as "12", and reads the value under the key
     * "KEYWORKDS", matched exactly. Semicolons become spaces, so "news;sports" returns "news
     * sports". A missing channel or keyword key returns null.
     */
    private static String extractKeywords(int channelId, JSONObject allObject)
    {
        String keyWords = null;
        if (allObject != null && !allObject.isNull(channelId + "")) {
            try {
                JSONObject channelObject = allObject.getJSONObject(channelId + "");
                if(channelObject != null)
                {
                    if (!channelObject.isNull("KEYWORKDS"))
                    {
                        String weibokeyWords = channelObject.getString("KEYWORKDS");
                        if(debugLog) Log.i(logTag, "before replace weibokeyWords = " + weibokeyWords);
                        if(weibokeyWords != null)
                           keyWords = weibokeyWords.replace(';', ' ');
                        if(debugLog) Log.i(logTag, "after replace weibokeyWords = " + keyWords);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return keyWords;
    }

    /**
     * Fetches one page of the given user's posts from the server and wraps each DATA element as
     * fetchPostsByChannel does. It returns the same empty list for missing DATA, an empty array or
     * a JSONException.
     */
    public static List fetchPostList(String userId, int page)
    {
        JSONObject allObject = ServerApi.getPostListByUser(userId, page);
        // This check sits outside the try because isNull does not throw JSONException.
        if (allObject.isNull("DATA"))
            return Collections.emptyList();

        try
        {
            JSONArray postList = allObject.getJSONArray("DATA");
            if(postList != null && postList.length() != 0)
            {
                List posts = new ArrayList();
                for (int i = 0; i < postList.length(); ++i)
                {
                    WeiboPost post = new WeiboPost(postList.getJSONObject(i));
                    posts.add(post);
                }
                return posts;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }
}
