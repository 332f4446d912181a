/*
 * Answers Sina and Tencent microblog requests from one in-memory list of posts, where statuses,
 * reposts and comments are told apart by kind and linked to their target by root id, and from a
 * set of follow keys of the form platform:from>to. reset must run before any request: it loads the
 * users and seeds the posts, and it looks channels up in AppServer.channels, which
 * StubServer.reset fills first by calling AppServer.reset. Each request is tied to a user by me,
 * then sina or tencent matches the path and uses the shared check, add, find, replies and search
 * helpers. sinaStatus, sinaComment and qqTweet turn a stored post into each platform's reply
 * shape. Ids count up from a fixed start and restart only on reset.
 */
package galmevel.stubserver;

import galmevel.stubserver.StubServer.Request;
import galmevel.stubserver.StubServer.Response;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the two microblog APIs the app calls: Tencent Weibo (open.t.qq.com/api/..., replies
 * {"ret":0,"errcode":0,"msg":..,"data":..}; errors ret 3/4 with errcode 3 bad token, 8 too long,
 * 13 repeated text, 1 not found) and Sina Weibo v1 (api.t.sina.com.cn/....json; errors non-200
 * with {"error":"<code>:<text>"}: 40072 bad token, 40013 too long, 40025 repeated text, 40031 and
 * 40023 not found). The users are those of data/server.json; a request's user is the one whose
 * oauth_token it carries (OAuth header or parameter), signatures are not checked. Posts,
 * comments, reposts and follows are kept in memory.
 */
final class Weibo {

    static final List<JSONObject> users = new ArrayList<JSONObject>();
    private static final List<JSONObject> posts = new ArrayList<JSONObject>();
    private static final Set<String> follows = new LinkedHashSet<String>();
    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"?([^\",&\\s]+)");
    private static long nextId;

    private Weibo() {
    }

    static void reset(JSONObject data) throws Exception {
        users.clear();
        posts.clear();
        follows.clear();
        nextId = 3000000001L;
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.add(list.getJSONObject(i));
        }
        list = data.getJSONArray("posts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject seed = list.getJSONObject(i);
            JSONObject author = user(seed.getString("platform"), "name", seed.getString("user"));
            JSONObject post = add(author, seed.getString("text"), "post", null);
            JSONObject channel = AppServer.channels.get(seed.optString("channel"));
            if (channel != null) {
                // recorded on the app server as the app does after posting
                AppServer.addPost(new JSONArray().put(author.getString("user_id")).put(seed.getString("text"))
                        .put(channel.getString("id")).put(channel.getString("name")).put(channel.getString("name"))
                        .put("").put(channel.getString("cpid")).put("stub")
                        .put("qq".equals(author.getString("platform")) ? 2 : 1).put(post.getString("id")).put("0"));
            }
        }
    }

    static JSONObject user(String platform, String key, String value) {
        for (JSONObject u : users) {
            if (u.optString("platform").equals(platform) && u.optString(key).equals(value)) {
                return u;
            }
        }
        return null;
    }

    static JSONArray postsBy(String account) {
        JSONArray list = new JSONArray();
        for (JSONObject p : posts) {
            if (p.optString("user").equals(account)) {
                list.put(p);
            }
        }
        return list;
    }

    static List<String> following(String account) {
        List<String> list = new ArrayList<String>();
        for (String f : follows) {
            if (f.substring(f.indexOf(':') + 1).startsWith(account + ">")) {
                list.add(f.substring(f.indexOf('>') + 1));
            }
        }
        return list;
    }

    /** The user whose token the request carries, or null. */
    private static JSONObject me(String platform, Request r) {
        String token = r.param("oauth_token") != null ? r.param("oauth_token") : r.param("access_token");
        Matcher m = TOKEN.matcher(r.header("authorization"));
        if (token == null && m.find()) {
            token = URLDecoder.decode(m.group(1), StandardCharsets.UTF_8);
        }
        return token == null ? null : user(platform, "token", token);
    }

    private static JSONObject add(JSONObject author, String text, String kind, JSONObject root) throws Exception {
        JSONObject post = new JSONObject().put("id", String.valueOf(nextId++)).put("platform", author.getString("platform"))
                .put("user", author.getString("name")).put("text", text).put("kind", kind)
                .put("time", System.currentTimeMillis()).put("root", root == null ? "" : root.getString("id"));
        posts.add(post);
        return post;
    }

    /** 0, or 8 when the text is over 140 characters, 13 when the author already posted it. */
    private static int check(JSONObject author, String text, String kind) throws Exception {
        if (text.length() > 140) {
            return 8;
        }
        for (JSONObject p : posts) {
            if (text.length() > 0 && !kind.equals("comment") && !p.getString("kind").equals("comment")
                    && p.getString("user").equals(author.getString("name")) && p.getString("text").equals(text)) {
                return 13;
            }
        }
        return 0;
    }

    private static JSONObject find(String id, String platform) throws Exception {
        for (JSONObject p : posts) {
            if (p.getString("id").equals(id) && p.getString("platform").equals(platform)) {
                return p;
            }
        }
        return null;
    }

    private static List<JSONObject> replies(String id, String kind) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            JSONObject p = posts.get(i);
            if (p.getString("root").equals(id) && (kind == null || p.getString("kind").equals(kind))) {
                list.add(p);
            }
        }
        return list;
    }

    /** Statuses (no comments) of a platform whose text holds one of the words, newest first. */
    private static List<JSONObject> search(String platform, String query) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            JSONObject p = posts.get(i);
            for (String word : query.toLowerCase().split("\\s+")) {
                if (word.length() > 0 && p.getString("platform").equals(platform) && !p.getString("kind").equals("comment")
                        && p.getString("text").toLowerCase().contains(word) && !list.contains(p)) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    private static int count(String platform, String name, String kind) throws Exception {
        int n = 0;
        for (JSONObject p : posts) {
            n += p.getString("platform").equals(platform) && p.getString("user").equals(name)
                    && !p.getString("kind").equals(kind) ? 1 : 0;
        }
        return n;
    }

    private static int fans(String platform, String name) {
        int n = 0;
        for (String f : follows) {
            n += f.startsWith(platform + ":") && f.endsWith(">" + name) ? 1 : 0;
        }
        return n;
    }

    private static boolean follows(String platform, String from, String to) {
        return follows.contains(platform + ":" + from + ">" + to);
    }

    private static String text(Request r, String name) {
        return r.param(name) == null ? "" : r.param(name);
    }

    // ---- Sina v1 ----

    static Response sina(Request r) throws Exception {
        String a = r.path.replaceFirst("^/+", "").replaceFirst("\\.(json|xml)$", "");
        JSONObject me = me("sina", r);
        if (me == null) {
            return sinaError(401, "40072:Error: accessor was revoked!");
        }
        if (a.equals("statuses/update") || a.equals("statuses/upload") || a.equals("statuses/repost")) {
            JSONObject root = a.equals("statuses/repost") ? find(r.param("id"), "sina") : null;
            if (a.equals("statuses/repost") && root == null) {
                return sinaError(400, "40031:Error: target weibo does not exist!");
            }
            String status = text(r, "status");
            int check = check(me, status, "post");
            if (check != 0) {
                return sinaError(400, check == 8 ? "40013:Error: Text too long, please input text less than 140 characters!"
                        : "40025:Error: repeated weibo text!");
            }
            JSONObject post = add(me, status, root == null ? "post" : "repost", root);
            if (!r.files.isEmpty()) {
                post.put("pic", r.files.values().iterator().next().length);
            }
            return Response.json(200, sinaStatus(post));
        }
        if (a.equals("statuses/comment") || a.equals("statuses/reply")) {
            JSONObject root = find(r.param("id"), "sina");
            if (root == null) {
                return sinaError(400, "40031:Error: target weibo does not exist!");
            }
            if (check(me, text(r, "comment"), "comment") != 0) {
                return sinaError(400, "40013:Error: Text too long, please input text less than 140 characters!");
            }
            JSONObject comment = add(me, text(r, "comment"), "comment", root);
            if (r.param("cid") != null) {
                comment.put("reply_to", r.param("cid"));
            }
            return Response.json(200, sinaComment(comment));
        }
        if (a.equals("statuses/comments")) {
            JSONArray list = new JSONArray();
            for (JSONObject c : replies(text(r, "id"), "comment")) {
                list.put(sinaComment(c));
            }
            return Response.json(200, list);
        }
        if (a.equals("statuses/search")) {
            String q = text(r, "q");
            if (q.matches(".*(%[0-9A-Fa-f]{2}|\\+).*")) {
                // WeiboService encodes the query before the client encodes the form again
                q = URLDecoder.decode(q, StandardCharsets.UTF_8);
            }
            JSONArray list = new JSONArray();
            for (JSONObject p : search("sina", q)) {
                list.put(sinaStatus(p));
            }
            return Response.json(200, list);
        }
        if (a.equals("account/verify_credentials")) {
            return Response.json(200, sinaUser(me));
        }
        JSONObject target = sinaTarget(r);
        if (a.equals("users/show") || a.equals("friendships/create") || a.equals("friendships/destroy")) {
            if (target == null) {
                return sinaError(400, "40023:Error: user does not exist!");
            }
            String key = "sina:" + me.getString("name") + ">" + target.getString("name");
            if (a.equals("friendships/create")) {
                follows.add(key);
            } else if (a.equals("friendships/destroy")) {
                follows.remove(key);
            }
            return Response.json(200, sinaUser(target));
        }
        if (a.equals("friendships/show") && target != null) {
            String from = me.getString("name");
            String to = target.getString("name");
            return Response.json(200, new JSONObject()
                    .put("source", new JSONObject().put("id", me.getLong("third_id")).put("screen_name", me.getString("nick"))
                            .put("following", follows("sina", from, to)).put("followed_by", follows("sina", to, from)))
                    .put("target", new JSONObject().put("id", target.getLong("third_id"))
                            .put("screen_name", target.getString("nick")).put("following", follows("sina", to, from))
                            .put("followed_by", follows("sina", from, to))));
        }
        return sinaError(400, "40023:Error: user does not exist!");
    }

    private static JSONObject sinaTarget(Request r) {
        for (String key : new String[] { "user_id", "target_id", "id", "uid" }) {
            if (r.param(key) != null) {
                return user("sina", "third_id", r.param(key));
            }
        }
        String name = r.param("screen_name") != null ? r.param("screen_name") : r.param("target_screen_name");
        JSONObject u = user("sina", "nick", name);
        return u != null ? u : user("sina", "name", name);
    }

    private static Response sinaError(int status, String error) throws Exception {
        return Response.json(status, new JSONObject().put("error", error).put("error_code", error.substring(0, 5)));
    }

    private static String sinaDate(long time) {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(time));
    }

    private static JSONObject sinaUser(JSONObject u) throws Exception {
        String name = u.getString("name");
        return new JSONObject().put("id", u.getLong("third_id")).put("screen_name", u.getString("nick"))
                .put("name", u.getString("nick")).put("location", u.getString("location"))
                .put("description", u.getString("description")).put("profile_image_url", u.getString("head"))
                .put("gender", u.getString("gender")).put("followers_count", fans("sina", name))
                .put("friends_count", following(name).size()).put("statuses_count", count("sina", name, "comment"))
                .put("favourites_count", 0);
    }

    private static JSONObject sinaStatus(JSONObject p) throws Exception {
        JSONObject s = new JSONObject().put("created_at", sinaDate(p.getLong("time"))).put("id", p.getLong("id"))
                .put("text", p.getString("text")).put("source", "galmevel")
                .put("user", sinaUser(user("sina", "name", p.getString("user"))))
                .put("reposts_count", replies(p.getString("id"), "repost").size())
                .put("comments_count", replies(p.getString("id"), "comment").size());
        JSONObject root = find(p.getString("root"), "sina");
        if (root != null) {
            s.put("retweeted_status", sinaStatus(root));
        }
        return s;
    }

    private static JSONObject sinaComment(JSONObject c) throws Exception {
        return new JSONObject().put("created_at", sinaDate(c.getLong("time"))).put("id", c.getLong("id"))
                .put("text", c.getString("text")).put("user", sinaUser(user("sina", "name", c.getString("user"))))
                .put("status", sinaStatus(find(c.getString("root"), "sina")));
    }

    // ---- Tencent ----

    static Response tencent(Request r) throws Exception {
        String a = r.path.replaceFirst("^/api/", "");
        JSONObject me = me("qq", r);
        if (me == null) {
            return qq(3, 3, "access token invalid", null);
        }
        if (a.equals("user/info")) {
            return qq(0, 0, "ok", qqUser(me));
        }
        if (a.equals("user/other_info")) {
            JSONObject u = user("qq", "name", text(r, "name"));
            return u == null ? qq(4, 1, "user not found", null) : qq(0, 0, "ok", qqUser(u));
        }
        if (a.equals("t/add") || a.equals("t/add_pic") || a.equals("t/add_video") || a.equals("t/re_add")
                || a.equals("t/comment")) {
            String kind = a.equals("t/re_add") ? "repost" : a.equals("t/comment") ? "comment" : "post";
            JSONObject root = kind.equals("post") ? null : find(text(r, "reid"), "qq");
            if (!kind.equals("post") && root == null) {
                return qq(4, 1, "tweet not found", null);
            }
            int check = check(me, text(r, "content"), kind);
            if (check != 0) {
                return qq(4, check, check == 8 ? "content too long" : "repeated content", null);
            }
            JSONObject post = add(me, text(r, "content"), kind, root);
            if (r.param("url") != null) {
                post.put("url", r.param("url"));
            }
            if (!r.files.isEmpty()) {
                post.put("pic", r.files.values().iterator().next().length);
            }
            return qq(0, 0, "ok", new JSONObject().put("id", post.getString("id")).put("time", post.getLong("time") / 1000));
        }
        if (a.equals("t/re_list")) {
            String flag = text(r, "flag");
            JSONArray info = new JSONArray();
            for (JSONObject p : replies(text(r, "rootid"), flag.equals("0") ? "repost" : flag.equals("1") ? "comment" : null)) {
                info.put(qqTweet(p));
            }
            return qq(0, 0, "ok", new JSONObject().put("info", info).put("hasnext", 1));
        }
        if (a.equals("friends/add") || a.equals("friends/del")) {
            JSONObject target = user("qq", "name", text(r, "name"));
            if (target == null) {
                return qq(4, 1, "user not found", null);
            }
            String key = "qq:" + me.getString("name") + ">" + target.getString("name");
            if (a.equals("friends/add")) {
                follows.add(key);
            } else {
                follows.remove(key);
            }
            return qq(0, 0, "ok", null);
        }
        if (a.equals("friends/check")) {
            JSONObject result = new JSONObject();
            for (String name : text(r, "names").split(",")) {
                result.put(name, new JSONObject().put("isidol", follows("qq", me.getString("name"), name))
                        .put("isfans", follows("qq", name, me.getString("name"))));
            }
            return qq(0, 0, "ok", result);
        }
        if (a.equals("search/t")) {
            JSONArray info = new JSONArray();
            for (JSONObject p : search("qq", text(r, "keyword"))) {
                info.put(qqTweet(p));
            }
            return qq(0, 0, "ok", new JSONObject().put("info", info).put("totalnum", info.length()));
        }
        return qq(4, 1, "unknown api", null);
    }

    private static Response qq(int ret, int errcode, String msg, JSONObject data) throws Exception {
        return Response.json(200, new JSONObject().put("ret", ret).put("errcode", errcode).put("msg", msg)
                .put("data", data == null ? JSONObject.NULL : data));
    }

    private static JSONObject qqUser(JSONObject u) throws Exception {
        String name = u.getString("name");
        return new JSONObject().put("name", name).put("nick", u.getString("nick")).put("openid", u.getString("third_id"))
                .put("location", u.getString("location")).put("introduction", u.getString("description"))
                .put("head", u.getString("head")).put("fansnum", fans("qq", name))
                .put("idolnum", following(name).size()).put("tweetnum", count("qq", name, ""))
                .put("sex", "m".equals(u.getString("gender")) ? 1 : "f".equals(u.getString("gender")) ? 2 : 0);
    }

    private static JSONObject qqTweet(JSONObject p) throws Exception {
        JSONObject author = user("qq", "name", p.getString("user"));
        JSONObject t = new JSONObject().put("id", p.getString("id")).put("text", p.getString("text"))
                .put("origtext", p.getString("text")).put("name", author.getString("name"))
                .put("nick", author.getString("nick")).put("head", author.getString("head"))
                .put("timestamp", p.getLong("time") / 1000).put("count", replies(p.getString("id"), "repost").size())
                .put("mcount", replies(p.getString("id"), "comment").size())
                .put("type", p.getString("kind").equals("post") ? 1 : p.getString("kind").equals("repost") ? 2 : 4);
        JSONObject root = find(p.getString("root"), "qq");
        if (root != null) {
            t.put("source", qqTweet(root));
        }
        return t;
    }
}
