/*
 * Builds requests for the app's backend and sends them. Each public request method puts its
 * arguments in order into a JSON array "p", names the remote action under "a", and passes the
 * object to postRequest with one of three base URLs held on GalmevelApplication: userUrl, cmsUrl
 * or blogUrl. postRequest encodes the JSON text with PayloadCipher, POSTs it, reads the UTF-8
 * reply (gzipped or not) and decodes it back to text. Every request method except
 * getCurrentPlaying parses that text as a JSONObject, while parseImageList turns such text into an
 * ImageListInfo. Each call blocks on the network and keeps no state between calls.
 */
package galmevel.util;

import galmevel.model.ImageListInfo;
import galmevel.player.society.GalmevelApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerApi {

    /**
     * Sends p = [uid, channelId, deviceType, deviceId] to userUrl. The request names no arguments
     * and carries them only by position in p, so reordering the put calls changes what the server
     * receives. Returns null when the reply does not parse as a JSON object, for example when
     * postRequest yields "".
     */
    public static JSONObject getTestUrl(int uid, int channelId, int deviceType, String deviceId) {
        JSONObject obj = new JSONObject();
        JSONObject ret = null;
        JSONArray p = new JSONArray();
        try {
            p.put(uid);
            p.put(channelId);
            p.put(deviceType);
            p.put(deviceId);
            obj.put("a", "getTestUrl");
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.userUrl, obj);
            ret = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * p has eight items with a fixed 0 in second place: [uid, 0, type, channelId, deviceType,
     * expireTime, token, deviceId]. The JSONException is swallowed without a trace, so a reply
     * that does not parse returns null and leaves no log.
     */
    public static JSONObject getVideoUrl(int uid, int type, int channelId, int deviceType, long expireTime,
            String token, String deviceId) {
        JSONObject obj = new JSONObject();
        JSONObject ret = null;
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "getVideoUrl");
            p.put(uid);
            p.put(0);
            p.put(type);
            p.put(channelId);
            p.put(deviceType);
            p.put(expireTime);
            p.put(token);
            p.put(deviceId);
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.userUrl, obj);
            ret = new JSONObject(result);
        } catch (JSONException e) {

        }
        return ret;
    }

    /**
     * Unlike the other requests, this one goes to cmsUrl and returns the decoded reply text
     * unparsed. After a network failure the caller gets "" rather than null and must parse the
     * text itself.
     */
    public static String getCurrentPlaying(int deviceTypeId, long timestamp) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        String result = null;
        try {
            obj.put("a", "getCurrentPlaying");
            p.put(deviceTypeId);
            p.put(timestamp);
            obj.put("p", p);
            result = postRequest(GalmevelApplication.cmsUrl, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static JSONObject getAllUrls(int uid, int deviceTypeId) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "getAllUrls");
            p.put(uid);
            p.put(deviceTypeId);
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.userUrl, obj);
            // obj is reused for the reply. If this parse throws, obj still holds the request built
            // above ({"a":"getAllUrls","p":[...]}), and that is returned instead of null.
            // getUserInfo, getPostList, addPost, addComment, checkNewPost, getSearchKeywords and
            // getPostListByUser behave the same way, which is why SignShareTask checks the result
            // for a CODE key rather than for null.
            obj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Sends action "userInfo" to blogUrl with seven items in the order of the parameters, starting
     * with userId and ending with accessTokenSecret.
     */
    public static JSONObject getUserInfo(String userId, String screenName, String headIconUrl,
            int loginType, String weiboUid, String accessToken, String accessTokenSecret) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "userInfo");
            p.put(userId);
            p.put(screenName);
            p.put(headIconUrl);
            p.put(loginType);
            p.put(weiboUid);
            p.put(accessToken);
            p.put(accessTokenSecret);
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.blogUrl, obj);
            obj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject cutVideo(String videoUrl, JSONArray images) {
        JSONObject obj = null;
        JSONObject ret = null;
        // Returns before any request is built, so a missing URL causes no network call.
        if (videoUrl == null || videoUrl.length() == 0) {
            return obj;
        }
        JSONObject request = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            // Drops the query string, e.g. "a.mp4?x=1" is sent as "a.mp4". Returns null for a null
            // or empty videoUrl or an unparsable reply.
            int idx = videoUrl.indexOf('?');
            if (idx != -1) {
                videoUrl = videoUrl.substring(0, idx);
            }
            request.put("a", "cutVideo");
            p.put(videoUrl);
            // p holds one item, or two when an image array is given.
            if (images != null) {
                p.put(images);
            }
            request.put("p", p);
            String result = postRequest(GalmevelApplication.blogUrl, request);
            ret = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads imageCount and imageLen, then copies the first imageCount entries of imageList into a
     * long array. For example, {"imageCount":2,"imageLen":40,"imageList":[11,12]} gives images
     * {11,12}. A count or length of zero or less returns null. Any JSONException also returns
     * null, including an imageList shorter than imageCount, because getLong fails on the missing
     * index.
     */
    public static ImageListInfo parseImageList(String result) {
        ImageListInfo info = null;
        try {
            JSONObject obj = new JSONObject(result);
            info = new ImageListInfo();
            info.imageCount = obj.getInt("imageCount");
            info.imageLen = obj.getInt("imageLen");
            if (info.imageCount <= 0 || info.imageLen <= 0) {
                return null;
            }
            JSONArray imageList = obj.getJSONArray("imageList");
            info.images = new long[info.imageCount];
            for (int i = 0; i != info.imageCount; ++i) {
                info.images[i] = imageList.getLong(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    public static final int POST_UP = 1;
    public static final int POST_DOWN = 0;

    /**
     * p = [chId, startId, 0], with the third item fixed at 0 here, sent to blogUrl.
     */
    public static JSONObject getPostList(int chId, long startId) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "getPostList");
            p.put(chId);
            p.put(startId);
            p.put(0);
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.blogUrl, obj);
            obj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Sends eleven positional items in parameter order. SignShareTask calls this after a weibo
     * post is published, passing sourceType 1, the new weibo post id and refPostId "0".
     */
    public static JSONObject addPost(String userId, String content, String videoId,
            String videoName, String programName, String microVid, String cpId, String deviceId,
            int sourceType, String weiboPostId, String refPostId) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "addPost");
            p.put(userId);
            p.put(content);
            p.put(videoId);
            p.put(videoName);
            p.put(programName);
            p.put(microVid);
            p.put(cpId);
            p.put(deviceId);
            p.put(sourceType);
            p.put(weiboPostId);
            p.put(refPostId);
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.blogUrl, obj);
            obj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Sends five positional items to blogUrl. deviceType travels as a string here, unlike the int
     * device types sent by the userUrl calls.
     */
    public static JSONObject addComment(String userId, String postId,
            String comment, String deviceType, String weiboCommentId) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "addComment");
            p.put(userId);
            p.put(postId);
            p.put(comment);
            p.put(deviceType);
            p.put(weiboCommentId);
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.blogUrl, obj);
            obj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * num is the vote (1 up, 0 down) on the post postId; with a null postId, the channel whose
     * latest micro video DATA returns (MICRO_VIDEO_URL, MICRO_VIDEO_ID).
     */
    public static JSONObject setPostNum(int num, String postId) {
        // p = [num, postId, 1], with the third item fixed at 1. As in getVideoUrl, a reply that
        // does not parse is dropped silently and null is returned.
        JSONObject obj = new JSONObject();
        JSONObject ret = null;
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "setPostNum");
            p.put(num);
            p.put(postId);
            p.put(1);
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.blogUrl, obj);
            ret = new JSONObject(result);
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * p = [chId, startId, userId], sent to blogUrl.
     */
    public static JSONObject checkNewPost(int chId, long startId, String userId) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "checkNewPost");
            p.put(chId);
            p.put(startId);
            p.put(userId);
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.blogUrl, obj);
            obj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * p is [1, [channel ids]]; for example, channels 3 and 7 give p = [1,[3,7]]. channels must be
     * non-null: the NullPointerException from size() is not a JSONException and escapes this
     * method. An empty list sends an empty inner array.
     */
    public static JSONObject getSearchKeywords(ArrayList<Integer> channels) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "getSearchKeywords");
            p.put(1);
            JSONArray channelArray = new JSONArray();
            for (int i = 0; i < channels.size(); i++) {
                channelArray.put(channels.get(i).intValue());
            }
            p.put(channelArray);
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.blogUrl, obj);
            obj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Blocking network call, so run it off the UI thread. Returns the decoded response body. A
     * non-200 status, a missing entity or an IO failure leaves the body empty, and "" is still
     * passed to decode.
     */
    private static String postRequest(String url, JSONObject obj) {
        long startRequestTime = System.currentTimeMillis();
        // A fresh client is made for each call and shut down at the end, so no connection is
        // reused across requests.
        HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParameters = httpclient.getParams();
        // The connect timeout and the socket read timeout are each 100 000 ms, so a stalled server
        // can block the calling thread for about 100 s per phase.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 100 * 1000);
        HttpConnectionParams.setSoTimeout(httpParameters, 100 * 1000);
        // Turns off Expect: 100-continue, so the body goes out with the headers instead of waiting
        // for a 100 reply first.
        httpclient.getParams().setBooleanParameter("http.protocol.expect-continue", false);
        HttpPost p = null;
        try {
            p = new HttpPost(url);
        } catch (IllegalArgumentException e1) {
        }
        StringBuilder resp = new StringBuilder();
        try {

            // The body is the encoded JSON text, not form fields.
            String data = PayloadCipher.encode(obj.toString());// 对post请求一个加密
            p.setEntity(new StringEntity(data));
            // Asks for gzip, but the reply is unzipped below only when the server declares it in
            // Content-Encoding.
            p.addHeader("Accept-Encoding", "gzip");
            HttpResponse response = httpclient.execute(p);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // 读取服务器端返回内容
                    boolean gziped = false;
                    // Only the first Content-Encoding header is read, and the match is exact and
                    // case-sensitive, so a value such as "GZIP" is read as plain text.
                    Header[] respEncodings = response.getHeaders("Content-Encoding");
                    if (respEncodings != null && respEncodings.length > 0) {
                        String encoding = respEncodings[0].getValue();
                        if (encoding.equals("gzip")) {
                            gziped = true;
                        }
                    }
                    BufferedReader rd;
                    if (gziped) {
                        rd = new BufferedReader(new InputStreamReader(new GZIPInputStream(entity
                                .getContent()), "UTF-8"), 8192);
                    } else {
                        rd = new BufferedReader(new InputStreamReader(entity.getContent(),
                                "UTF-8"), 8192);
                    }
                    String line = "";
                    // readLine strips line breaks, so the encoded text is joined into one string
                    // before decoding.
                    while ((line = rd.readLine()) != null) {
                        resp.append(line);
                    }
                    rd.close();
                }
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        // Reached after the caught protocol and IO failures as well as after success, since the
        // client is not kept past this call.
        httpclient.getConnectionManager().shutdown();
        String decodedData = "";
        try {
            // A decode IllegalArgumentException leaves "". Callers then fail in new JSONObject.
            decodedData = PayloadCipher.decode(resp.toString());
        } catch (IllegalArgumentException e) {
        }
        return decodedData;
    }

    /**
     * p = [userId, chId], sent to blogUrl. The user id comes first here, while getPostList and
     * checkNewPost start with the channel.
     */
    public static JSONObject getPostListByUser(String userId, int chId) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "getPostListByUser");
            p.put(userId);
            p.put(chId);
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.blogUrl, obj);
            obj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
