package galmevel.stubserver;

import galmevel.stubserver.StubServer.Request;
import galmevel.stubserver.StubServer.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the app's own server, host galmevel.example: the config, provider and channel XML,
 * images, streams, the self-update APK and the web pages from stubs/server/data; the JSON actions
 * of util/ServerApi (POST /api/user|cms|blog, Base64 body {"a":action,"p":[...]}, reply Base64 of
 * {"CODE":"SUCCESS"|"ERROR","DATA":...}) on the channels of the XML and data/server.json; and a
 * plain sign-in form (/login) that redirects to the app's callback with a known user's tokens.
 * Channels with a price answer the play-URL actions with 201 (insufficient balance) unless a test
 * called StubServer.markPaid for the user.
 */
final class AppServer {

    static final String BASE = "http://galmevel.example";
    static JSONObject data;
    static final Map<String, JSONObject> channels = new LinkedHashMap<String, JSONObject>();
    static final List<JSONObject> posts = new ArrayList<JSONObject>();
    static final List<JSONObject> clips = new ArrayList<JSONObject>();
    static final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();
    static final Set<Integer> paid = new HashSet<Integer>();
    static final Map<String, String> overrides = new HashMap<String, String>();
    /** "cpid:channelId" of every provider list entry, the recommended provider's included. */
    static final Set<String> listings = new HashSet<String>();
    private static final String[] PUBLIC = { "/xml/", "/img/", "/detail/", "/live/", "/apk/", "/download.html",
            "/about.html" };

    private AppServer() {
    }

    static void reset() throws Exception {
        data = new JSONObject(read(new File(StubServer.DATA, "server.json")));
        channels.clear();
        posts.clear();
        clips.clear();
        profiles.clear();
        paid.clear();
        overrides.clear();
        listings.clear();
        File[] lists = new File(StubServer.DATA, "xml/channels").listFiles();
        Arrays.sort(lists);
        for (File f : lists) {
            NodeList videos = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f)
                    .getElementsByTagName("video");
            for (int i = 0; i < videos.getLength(); i++) {
                Element v = (Element) videos.item(i);
                listings.add(v.getAttribute("cpid") + ":" + v.getAttribute("id"));
                // a channel listed again under the recommended provider keeps its own provider
                if (!channels.containsKey(v.getAttribute("id"))) {
                    JSONObject c = new JSONObject();
                    for (String a : new String[] { "id", "name", "type", "price", "cpid", "shareImageurl" }) {
                        c.put(a, v.getAttribute(a));
                    }
                    channels.put(v.getAttribute("id"), c);
                }
            }
        }
    }

    static Response handle(Request r) throws Exception {
        String path = r.path.equals("/xml/config.xml") ? "/xml/version.xml" : r.path;
        if (path.startsWith("/about.html/")) {
            // the About page URL carries /userid/../username/../deviceid/.. after the page
            path = "/about.html";
        }
        if (path.matches("/img/[^/.]+(/\\d+)?")) {
            // a Tencent-style head image URL, bare or with a size suffix: <head>/50
            path = path.replaceFirst("^(/img/[^/]+).*", "$1.png");
        }
        if (overrides.containsKey(path)) {
            String body = overrides.get(path);
            return body == null ? notFound() : new Response(200, type(path), body);
        }
        if (path.startsWith("/api/") && r.method.equals("POST")) {
            String text = Base64.getEncoder().encodeToString(action(r).toString().getBytes(StandardCharsets.UTF_8));
            return new Response(200, "text/plain", text);
        }
        if (path.equals("/login")) {
            return login(r);
        }
        if (path.equals("/login/callback")) {
            return new Response(200, "text/html", "<html><body>Signed in.</body></html>");
        }
        for (JSONObject clip : clips) {
            if (path.equals("/micro/" + clip.getString("id") + ".mp4")) {
                return new Response(200, "video/mp4", Files.readAllBytes(new File(clip.getString("file")).toPath()));
            }
        }
        File f = file(path);
        if (f != null && path.equals(data.getJSONObject("strip").getString("picture"))) {
            return strip(Files.readAllBytes(f.toPath()));
        }
        return f == null ? notFound() : new Response(200, type(path), Files.readAllBytes(f.toPath()));
    }

    /**
     * The share picture strip (a channel's SHAREIMG): one frame a second up to now, imageLen pixels
     * wide each, then its image list (the frames' times, in seconds) and the list's length in 8 bytes.
     */
    private static Response strip(byte[] picture) throws Exception {
        int imageLen = data.getJSONObject("strip").getInt("imageLen");
        int count = ByteBuffer.wrap(picture, 16, 4).getInt() / imageLen; // the PNG's width
        JSONArray times = new JSONArray();
        for (int i = count - 1; i >= 0; i--) {
            times.put(now() - i);
        }
        byte[] list = new JSONObject().put("imageCount", count).put("imageLen", imageLen).put("imageList", times)
                .toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(picture);
        out.write(list);
        out.write(ByteBuffer.allocate(8).putLong(list.length).array());
        return new Response(200, "image/png", out.toByteArray());
    }

    private static Response notFound() {
        return new Response(404, "text/plain", "not found");
    }

    /** The data file behind a public URL path, or null. */
    private static File file(String path) {
        if (path.contains("..")) {
            return null;
        }
        for (String p : PUBLIC) {
            if (path.startsWith(p)) {
                File f = new File(StubServer.DATA, path);
                return f.isFile() ? f : null;
            }
        }
        return null;
    }

    private static String type(String path) {
        return path.endsWith(".xml") ? "text/xml; charset=UTF-8" : path.endsWith(".png") ? "image/png"
                : path.endsWith(".html") ? "text/html; charset=UTF-8"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static Response login(Request r) throws Exception {
        String platform = "4".equals(r.param("usertype")) ? "qq" : "sina";
        String callback = r.param("callback");
        JSONObject user = Weibo.user(platform, "name", r.param("user"));
        if (user != null && callback != null) {
            String url = callback + (callback.contains("?") ? "&" : "?") + "user_id=" + enc(user.getString("user_id"))
                    + "&user_type=" + ("qq".equals(platform) ? "4" : "3") + "&third_id=" + enc(user.getString("third_id"))
                    + "&oauth_token=" + enc(user.getString("token")) + "&oauth_token_secret="
                    + enc(user.getString("secret"));
            return Response.redirect(url);
        }
        StringBuilder page = new StringBuilder("<html><body><h3>Sign in (stub)</h3><form action=\"/login\" method=\"post\">")
                .append("<input type=\"hidden\" name=\"usertype\" value=\"").append(r.param("usertype"))
                .append("\"><input type=\"hidden\" name=\"callback\" value=\"").append(callback)
                .append("\"><select name=\"user\">");
        for (JSONObject u : Weibo.users) {
            if (u.getString("platform").equals(platform)) {
                page.append("<option value=\"").append(u.getString("name")).append("\">").append(u.getString("nick"))
                        .append("</option>");
            }
        }
        return new Response(200, "text/html; charset=UTF-8", page.append("</select><input type=\"submit\" value=\"Sign in\">")
                .append("</form></body></html>").toString());
    }

    private static JSONObject action(Request r) throws Exception {
        JSONObject q;
        try {
            q = new JSONObject(new String(Base64.getMimeDecoder().decode(new String(r.body, StandardCharsets.ISO_8859_1)
                    .trim()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return error(0);
        }
        String a = q.optString("a");
        JSONArray p = q.optJSONArray("p");
        if (p == null) {
            p = new JSONArray();
        }
        if (a.equals("getTestUrl")) {
            return playUrls(p.optInt(0), p.optString(1), -1);
        } else if (a.equals("getVideoUrl")) {
            return playUrls(p.optInt(0), p.optString(3), p.optLong(5));
        } else if (a.equals("getAllUrls")) {
            JSONObject all = new JSONObject();
            for (JSONObject c : channels.values()) {
                JSONArray urls = levels(c.getString("id"));
                if (urls != null && (c.optInt("price") <= 0 || paid.contains(Integer.valueOf(p.optInt(0))))) {
                    all.put(c.getString("id"), new JSONObject().put("SHAREIMG", c.getString("shareImageurl")).put("URLS", urls));
                }
            }
            return success(all);
        } else if (a.equals("getCurrentPlaying")) {
            return success(epg(p.optLong(1)));
        } else if (a.equals("cutVideo")) {
            return cut(p.optString(0), p.optJSONArray(1));
        } else if (a.equals("userInfo")) {
            profiles.put(p.optString(0), new JSONObject().put("nick", p.optString(1)).put("head", p.optString(2)));
            return success("1");
        } else if (a.equals("getPostList") || a.equals("getPostListByUser") || a.equals("checkNewPost")) {
            JSONArray list = new JSONArray();
            for (int i = posts.size() - 1; i >= 0; i--) {
                JSONObject post = posts.get(i);
                boolean match = a.equals("getPostListByUser") ? post.getString("user_id").equals(p.optString(0))
                        && post.getInt("weibo") == p.optInt(1) : post.getString("video_id").equals(p.optString(0))
                        && post.getLong("create_time") > p.optLong(1);
                if (match) {
                    list.put(post);
                }
            }
            return success(a.equals("checkNewPost") ? Integer.valueOf(list.length()) : list);
        } else if (a.equals("addPost")) {
            return success(addPost(p));
        } else if (a.equals("addComment")) {
            JSONObject post = post(p.optString(1));
            if (post == null) {
                return error(0);
            }
            post.getJSONArray("comments").put(new JSONObject().put("user_id", p.optString(0)).put("text", p.optString(2))
                    .put("device", p.optString(3)).put("weibo_comment_id", p.optString(4)).put("create_time", now()));
            post.put("comment", String.valueOf(post.getJSONArray("comments").length()));
            return success("1");
        } else if (a.equals("setPostNum")) {
            if (p.isNull(1)) {
                // no post id: the latest micro video clip of the channel
                for (int i = clips.size() - 1; i >= 0; i--) {
                    if (clips.get(i).getString("channel").equals(p.optString(0))) {
                        return success(clip(clips.get(i)));
                    }
                }
                return error(205);
            }
            JSONObject post = post(p.optString(1));
            if (post == null) {
                return error(0);
            }
            String key = p.optInt(0) == 1 ? "prop_up" : "step_on";
            post.put(key, post.getInt(key) + 1);
            return success("1");
        } else if (a.equals("getSearchKeywords")) {
            return success(keywords(p.optInt(0), p.optJSONArray(1)));
        }
        return error(0);
    }

    private static JSONObject success(Object value) throws Exception {
        return new JSONObject().put("CODE", "SUCCESS").put("DATA", value);
    }

    private static JSONObject error(int code) throws Exception {
        return new JSONObject().put("CODE", "ERROR").put("DATA", code);
    }

    /** The stream URLs of a channel by quality level, or null when it has none. */
    private static JSONArray levels(String channel) throws Exception {
        JSONArray streams = data.getJSONObject("streams").optJSONArray(channel);
        if (streams == null) {
            return null;
        }
        JSONArray urls = new JSONArray();
        for (int i = 0; i < streams.length(); i++) {
            urls.put(new JSONObject().put("URLLEVEL", String.valueOf(i)).put("URL", streams.getString(i)));
        }
        return urls;
    }

    /** getTestUrl/getVideoUrl: 205 without streams, 201 for a paid channel and an unpaid user. */
    private static JSONObject playUrls(int uid, String channel, long expireTime) throws Exception {
        JSONObject c = channels.get(channel);
        JSONArray urls = levels(channel);
        if (c == null || urls == null) {
            return error(205);
        }
        if (c.optInt("price") > 0 && !paid.contains(Integer.valueOf(uid))) {
            return error(201);
        }
        boolean stale = expireTime >= 0 && expireTime < System.currentTimeMillis() / 1000;
        return success(new JSONObject().put("URLS", urls).put("TIMEOUT", stale ? 1 : 0));
    }

    /** The current and next programme of every scheduled channel at the given time (seconds; 0: now). */
    private static JSONObject epg(long time) throws Exception {
        Calendar cal = Calendar.getInstance();
        if (time > 0) {
            cal.setTimeInMillis(time * 1000);
        }
        String now = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        JSONObject schedule = data.getJSONObject("schedule");
        JSONObject result = new JSONObject();
        for (Iterator<String> it = schedule.keys(); it.hasNext();) {
            String id = it.next();
            JSONArray list = schedule.getJSONArray(id);
            int cur = list.length() - 1;
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONArray(i).getString(0).compareTo(now) <= 0) {
                    cur = i;
                }
            }
            result.put(id, new JSONObject().put("CURRENT", programme(id, list.getJSONArray(cur)))
                    .put("NEXT", programme(id, list.getJSONArray((cur + 1) % list.length()))));
        }
        return result;
    }

    private static JSONObject programme(String channel, JSONArray item) throws Exception {
        JSONObject p = new JSONObject().put("STARTTIME", item.getString(0)).put("EPG_NAME", item.getString(1));
        JSONObject share = data.getJSONObject("share");
        for (Iterator<String> it = share.keys(); it.hasNext();) {
            String key = it.next();
            p.put(key, share.getString(key).replace("{epg}", item.getString(1))
                    .replace("{channel}", channels.get(channel).getString("name")));
        }
        return p;
    }

    /** cutVideo: a clip of a known stream (of the chosen frames' times, if given), served at /micro/<id>.mp4. */
    private static JSONObject cut(String url, JSONArray frames) throws Exception {
        File source = url.startsWith(BASE + "/live/") ? file(url.substring(BASE.length())) : null;
        if (source == null) {
            return error(205);
        }
        String channel = "0";
        JSONObject streams = data.getJSONObject("streams");
        for (Iterator<String> it = streams.keys(); it.hasNext();) {
            String id = it.next();
            for (int i = 0; i < streams.getJSONArray(id).length(); i++) {
                if (streams.getJSONArray(id).getString(i).equals(url)) {
                    channel = id;
                }
            }
        }
        JSONObject clip = new JSONObject().put("id", String.valueOf(clips.size() + 1)).put("channel", channel)
                .put("file", source.getPath()).put("frames", frames == null ? new JSONArray() : frames);
        clips.add(clip);
        return success(clip(clip));
    }

    private static JSONObject clip(JSONObject clip) throws Exception {
        return new JSONObject().put("MICRO_VIDEO_URL", BASE + "/micro/" + clip.getString("id") + ".mp4")
                .put("MICRO_VIDEO_ID", clip.getString("id"));
    }

    /** addPost: [user_id, content, video_id, video_name, program_name, micro_vid, cp_id, device, weibo, weibo_post_id, ref_post_id]. */
    static JSONObject addPost(JSONArray p) throws Exception {
        JSONObject post = new JSONObject();
        String[] keys = { "user_id", "content", "video_id", "video_name", "program_name", "micro_vid", "cp_id",
                "device_id", "weibo", "weibo_post_id", "ref_post_id" };
        for (int i = 0; i < keys.length; i++) {
            post.put(keys[i], p.isNull(i) ? "" : p.optString(i));
        }
        post.put("weibo", p.optInt(8));
        post.put("post_id", String.valueOf(posts.size() + 1)).put("create_time", now()).put("hits_count", "0")
                .put("comment", "0").put("comments", new JSONArray()).put("status", "1").put("step_on", 0)
                .put("prop_up", 0);
        JSONObject user = Weibo.user(p.optInt(8) == 2 ? "qq" : "sina", "user_id", post.getString("user_id"));
        JSONObject profile = profiles.get(post.getString("user_id"));
        if (user != null) {
            post.put("nick_name", user.getString("nick")).put("image", user.getString("head"))
                    .put("weibo_userid", user.getString("qq".equals(user.getString("platform")) ? "name" : "third_id"));
        }
        if (profile != null) {
            post.put("nick_name", profile.getString("nick")).put("image", profile.getString("head"));
        }
        for (JSONObject clip : clips) {
            if (clip.getString("id").equals(post.getString("micro_vid"))) {
                post.put("micro_url", clip(clip).getString("MICRO_VIDEO_URL"));
            }
        }
        posts.add(post);
        return new JSONObject().put("post_id", post.getString("post_id"));
    }

    private static JSONObject post(String id) throws Exception {
        for (JSONObject post : posts) {
            if (post.getString("post_id").equals(id)) {
                return post;
            }
        }
        return null;
    }

    /** PARAMS 1: by provider id, then CHANNELS (the channels of its list) by channel id; PARAMS 2: by channel id. */
    private static JSONObject keywords(int params, JSONArray ids) throws Exception {
        JSONObject result = new JSONObject().put("PARAMS", params);
        JSONObject words = data.getJSONObject("keywords");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.optString(i);
            JSONObject group = new JSONObject();
            for (JSONObject c : channels.values()) {
                String key = c.getString("id");
                if (words.has(key) && (params == 1 ? listings.contains(id + ":" + key) : key.equals(id))) {
                    group.put(key, new JSONObject().put("KEYWORKDS", words.getString(key)));
                }
            }
            if (params == 1) {
                result.put(id, new JSONObject().put("CHANNELS", group));
            } else if (group.has(id)) {
                result.put(id, group.get(id));
            }
        }
        return result;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
