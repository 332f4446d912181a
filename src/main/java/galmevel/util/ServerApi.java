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

/**
 * Each call sends {"a": action, "p": [...]} through postRequest. p is a positional array, so the
 * order of the put calls is the only thing that identifies each argument.
 */
public final class ServerApi {

    public static JSONObject getTestUrl(int uid, int id, int pType, String bizId) {
        JSONObject obj = new JSONObject();
        JSONObject ret = null;
        JSONArray p = new JSONArray();
        try {
            p.put(uid);
            p.put(id);
            p.put(pType);
            p.put(bizId);
            obj.put("a", "getTestUrl");
            obj.put("p", p);
            // On an empty or unparsable reply, new JSONObject throws. Methods that fill ret then
            // return null. Methods that reassign obj instead return the request object itself,
            // which has "a" and "p" but no "CODE".
            String result = postRequest(GalmevelApplication.userUrl, obj);
            ret = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static JSONObject getVideoUrl(int uid, int id, int pType, int quality, long openTime,
            String bizId, String encryptId) {
        JSONObject obj = new JSONObject();
        JSONObject ret = null;
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "getVideoUrl");
            p.put(uid);
            p.put(0);
            p.put(id);
            p.put(pType);
            p.put(quality);
            p.put(openTime);
            p.put(bizId);
            p.put(encryptId);
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.userUrl, obj);
            ret = new JSONObject(result);
        } catch (JSONException e) {

        }
        return ret;
    }

    public static String getCurrentPlaying(int channeldId, long timestamp) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        String result = null;
        try {
            obj.put("a", "getCurrentPlaying");
            p.put(channeldId);
            p.put(timestamp);
            obj.put("p", p);
            result = postRequest(GalmevelApplication.cmsUrl, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static JSONObject getAllUrls(int uid, int version) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "getAllUrls");
            p.put(uid);
            p.put(version);
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.userUrl, obj);
            obj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getUserInfo(String userSabUid, String userId, String weiboUID,
            int postType, String screenName, String location, String sex) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "userInfo");
            p.put(userSabUid);
            p.put(userId);
            p.put(weiboUID);
            p.put(postType);
            p.put(screenName);
            p.put(location);
            p.put(sex);
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.blogUrl, obj);
            obj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject cutVideo(String speek, JSONArray sandboxCameraId) {
        JSONObject obj = null;
        JSONObject ret = null;
        if (speek == null || speek.length() == 0) {
            return obj;
        }
        JSONObject obj2 = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            // Drops the query string, e.g. "a.mp4?x=1" is sent as "a.mp4". Returns null for a null
            // or empty speek or an unparsable reply.
            int idx = speek.indexOf('?');
            if (idx != -1) {
                speek = speek.substring(0, idx);
            }
            obj2.put("a", "cutVideo");
            p.put(speek);
            // p holds one item, or two when a camera array is given.
            if (sandboxCameraId != null) {
                p.put(sandboxCameraId);
            }
            obj2.put("p", p);
            String result = postRequest(GalmevelApplication.blogUrl, obj2);
            ret = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null when imageCount or imageLen is 0 or less, or on any JSON error. Exactly
     * imageCount entries are read. A shorter imageList throws inside the loop and also yields
     * null.
     */
    public static ImageListInfo parseImageList(String result) {
        ImageListInfo ii = null;
        try {
            JSONObject obj = new JSONObject(result);
            ii = new ImageListInfo();
            ii.imageCount = obj.getInt("imageCount");
            ii.imageLen = obj.getInt("imageLen");
            if (ii.imageCount <= 0 || ii.imageLen <= 0) {
                return null;
            }
            JSONArray imageList = obj.getJSONArray("imageList");
            ii.images = new long[ii.imageCount];
            for (int i = 0; i != ii.imageCount; ++i) {
                ii.images[i] = imageList.getLong(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ii = null;
        }
        return ii;
    }

    public static final int POST_UP = 1;
    public static final int POST_DOWN = 0;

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

    public static JSONObject addPost(String userId, String userName, String userDisplayName,
            String userType, String userIcon, String channelName, String postId, String channelId,
            int postType, String postImgId, String playDateTime) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "addPost");
            p.put(userId);
            p.put(userName);
            p.put(userDisplayName);
            p.put(userType);
            p.put(userIcon);
            p.put(channelName);
            p.put(postId);
            p.put(channelId);
            p.put(postType);
            p.put(postImgId);
            p.put(playDateTime);
            obj.put("p", p);
            String result = postRequest(GalmevelApplication.blogUrl, obj);
            obj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject addComment(String postId, String userId,
            String comment, String userName, String userIcon) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "addComment");
            p.put(postId);
            p.put(userId);
            p.put(comment);
            p.put(userName);
            p.put(userIcon);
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

    public static JSONObject getSearchKeywords(ArrayList<Integer> channels) {
        JSONObject obj = new JSONObject();
        JSONArray p = new JSONArray();
        try {
            obj.put("a", "getSearchKeywords");
            p.put(1);
            JSONArray channelArray = new JSONArray();
            // channels must not be null, because only JSONException is caught here. An empty list
            // sends an empty array.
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
     * Blocking network call, so run it off the UI thread. Returns the decrypted response body. A
     * non-200 status, a missing entity or an IO failure leaves the body empty, and "" is still
     * passed to decrypt.
     */
    private static String postRequest(String url, JSONObject obj) {
        long startRequestTime = System.currentTimeMillis();
        HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParameters = httpclient.getParams();
        // 100 * 1000 ms gives a 100 s limit for connecting and for each read.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 100 * 1000);
        HttpConnectionParams.setSoTimeout(httpParameters, 100 * 1000);
        // Sends the body at once instead of waiting for a 100 Continue reply.
        httpclient.getParams().setBooleanParameter("http.protocol.expect-continue", false);
        HttpPost p = null;
        try {
            p = new HttpPost(url);
        } catch (IllegalArgumentException e1) {
        }
        StringBuilder resp = new StringBuilder();
        try {

            // The body is the encrypted JSON text, not form fields.
            String data = PayloadCipher.encrypt(obj.toString());// 对post请求一个加密
            p.setEntity(new StringEntity(data));
            p.addHeader("Accept-Encoding", "gzip");
            HttpResponse response = httpclient.execute(p);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // 读取服务器端返回内容
                    boolean gziped = false;
                    Header[] respEncodings = response.getHeaders("Content-Encoding");
                    if (respEncodings != null && respEncodings.length > 0) {
                        String encoding = respEncodings[0].getValue();
                        // Only an exact "gzip" in the first Content-Encoding header is unzipped.
                        // Any other value is read as plain UTF-8.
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
                    // readLine strips line breaks, so the ciphertext is joined into one string
                    // before decrypting.
                    while ((line = rd.readLine()) != null) {
                        resp.append(line);
                    }
                    rd.close();
                }
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        httpclient.getConnectionManager().shutdown();
        String decryptData = "";
        try {
            // A decrypt IllegalArgumentException leaves "". Callers then fail in new JSONObject.
            decryptData = PayloadCipher.decrypt(resp.toString());
        } catch (IllegalArgumentException e) {
        }
        return decryptData;
    }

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
