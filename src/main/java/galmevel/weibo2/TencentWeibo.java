/*
 * Implements the WeiboApi operations as HTTP calls to a remote open API. Each public method builds
 * a list of Param name/value pairs that asks for JSON output. It hands that list, with one
 * endpoint and HTTP method, to the shared HttpRequest client and returns the raw response text.
 * Credentials pass from setOAuthToken into the auth field, and getAuthParams turns them into a
 * fresh RequestParams on every call. setOAuthToken must therefore run first for requests to carry
 * an access token. postWithImage instead signs the URL through TencentOAuth and uploads bytes, and
 * isFollowing is the only method that parses the reply.
 */
package galmevel.weibo2;

import galmevel.weibo.api.WeiboApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TencentWeibo extends WeiboApi {

    /**
     * One HTTP client is reused by every request this instance makes.
     */
    private HttpRequest client = new HttpRequest();
    /**
     * Stays null until setOAuthToken receives both token parts. While it is null, getAuthParams
     * returns null.
     */
    private Auth auth = null;

    // Set Oauth Token
    @Override
    public final void setOAuthToken(String token, String tokenSecret) {
        // Both parts are required. Passing either one as null clears any earlier credentials
        // rather than keeping them.
        if (token != null && tokenSecret != null) {
            auth = new TencentAuth(token, tokenSecret);
        } else {
            auth = null;
        }
    }

    // Get the UserInfo
    /*
     * 输入参数：format
     */
    public final String getUserInfo() throws ApiException {
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("format", "json"));
        // The clientip value is a fixed literal. Every method here sends it except searchStatuses.
        params.add(new Param("clientip", "127.0.0.1"));
        return client.execute("http://open.t.qq.com/api/user/info", "GET", getAuthParams(), params);
    }

    // 发送一条新的微博
    /*
     * 输入参数：content： 微博内容
     */
    @Override
    public final String postStatus(String content) throws ApiException {
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("content", content));
        params.add(new Param("format", "json"));
        params.add(new Param("clientip", "127.0.0.1"));
        return client.execute("http://open.t.qq.com/api/t/add", "POST", getAuthParams(), params);
    }

    public final String postWithImage(String content, byte[] file, String fileName) throws ApiException {
        final String urlPath = "http://open.t.qq.com/api/t/add_pic";
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("content", content));
        params.add(new Param("format", "json"));
        params.add(new Param("clientip", "127.0.0.1"));
        RequestParams authParams = getAuthParams();
        String result;
        // Without credentials no upload is attempted, and the method returns null.
        if (urlPath.equals("") || authParams == null) {
            result = null;
        } else {
            // Java evaluates arguments left to right, so getOAuthUrl runs before
            // queryString.toString() and oauth.getSignature() are read. Those two arguments
            // therefore see whatever getOAuthUrl wrote into the buffer and the oauth object.
            // Reordering these arguments or calls would change what is sent.
            TencentOAuth oauth = new TencentOAuth();
            StringBuffer queryString = new StringBuffer();
            result = client.postWithFile(oauth.getOAuthUrl(urlPath, "POST", authParams.appKey, authParams.appSecret,
                    authParams.accessToken, authParams.accessTokenSecret, authParams.openKey, authParams.openId,
                    params, queryString), queryString.toString(), oauth.getSignature(), fileName, file);
        }
        return result;
    }

    // 发送一条新的微博
    /*
     * 输入参数：content： 微博内容
     * url：视频地址
     */
    @Override
    public final String postStatusWithAppend(String content, String url) throws ApiException {
        List<Param> params = new ArrayList<Param>();
        // The appended url travels as its own url parameter next to the content.
        params.add(new Param("url", url));
        params.add(new Param("content", content));
        params.add(new Param("format", "json"));
        params.add(new Param("clientip", "127.0.0.1"));
        return client.execute("http://open.t.qq.com/api/t/add_video", "POST", getAuthParams(), params);
    }

    // 发表评论或者回复，需认证
    /*
     * 输入参数：reid：被评论的微博的id
     * content：微博内容
     */
    @Override
    public final String commentStatus(String statusId, String comment) throws ApiException {
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("content", comment));
        // reid names the status being commented on. repostStatus uses the same parameter name for
        // the status it forwards.
        params.add(new Param("reid", statusId));
        params.add(new Param("format", "json"));
        params.add(new Param("clientip", "127.0.0.1"));
        return client.execute("http://open.t.qq.com/api/t/comment", "POST", getAuthParams(), params);
    }

    // 转播一条微博，需认证
    /*
     * 输入参数：reid：被转播微博的id
     * content：微博内容
     */
    @Override
    public final String repostStatus(String statusId, String status) throws ApiException {
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("reid", statusId));
        params.add(new Param("content", status));
        params.add(new Param("format", "json"));
        params.add(new Param("clientip", "127.0.0.1"));
        return client.execute("http://open.t.qq.com/api/t/re_add", "POST", getAuthParams(), params);
    }

    // 回复一条评论，需认证；commentId 不使用，按评论该微博发送
    @Override
    public final String replyComment(String statusId, String commentId, String comment) throws ApiException {
        return commentStatus(statusId, comment);
    }

    // 根据用户账号获取用户信息
    /*
     * 输入参数：name 输入的用户帐号
     */
    @Override
    public final String getUserShow(String username) throws ApiException {
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("name", username));
        params.add(new Param("format", "json"));
        params.add(new Param("clientip", "127.0.0.1"));
        return client.execute("http://open.t.qq.com/api/user/other_info", "GET", getAuthParams(), params);
    }

    // 收听某用户，需认证
    /*
     * 输入参数：name 被收听的用户帐号
     */
    @Override
    public final String followUser(String username) throws ApiException {
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("name", username));
        params.add(new Param("format", "json"));
        params.add(new Param("clientip", "127.0.0.1"));
        return client.execute("http://open.t.qq.com/api/friends/add", "POST", getAuthParams(), params);
    }

    // 获取某条微博的评论列表，需认证
    /*
     * 输入参数：statusId ：微博的id
     */
    @Override
    public final String getComments(String statusId) throws ApiException {
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("rootid", statusId));
        // The paging parameters are constants, with reqnum fixed at 20. Every call requests the
        // same window, so no later page can be reached through this method.
        params.add(new Param("flag", "1"));
        params.add(new Param("pageflag", "0"));
        params.add(new Param("pagetime", "0"));
        params.add(new Param("reqnum", "20"));
        params.add(new Param("twitterid", "0"));

        params.add(new Param("format", "json"));
        params.add(new Param("clientip", "127.0.0.1"));
        final RequestParams authParams = getAuthParams();
        String ret = null;
        // Unlike most methods here, a missing token returns null at once instead of sending the
        // request.
        if (authParams != null) {
            ret = client.execute("http://open.t.qq.com/api/t/re_list", "GET", authParams,
                    params);
        }
        return ret;
    }

    // 判断某帐号是否订阅了某用户，需认证
    /*
     * 输入参数：names：用户帐号
     */
    @Override
    public final boolean isFollowing(String username) throws ApiException {
        boolean isFollowing = false;
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("names", username));
        params.add(new Param("flag", "2"));

        params.add(new Param("format", "json"));
        params.add(new Param("clientip", "127.0.0.1"));

        // The raw reply is parsed here instead of being returned to the caller.
        String ret = client.execute("http://open.t.qq.com/api/friends/check", "GET",
                getAuthParams(), params);
        try {
            JSONObject json = new JSONObject(ret);
            // The answer counts only when ret is 0. The data object is keyed by the queried
            // account name, and that entry's isidol flag becomes the result. Any other ret, a
            // missing key or a null entry leaves the result false.
            if (json.getInt("ret") == 0) {
                final JSONObject data = json.getJSONObject("data");
                if (data != null && !data.isNull(username)) {
                    JSONObject one = data.getJSONObject(username);
                    if (one != null && !one.isNull("isidol")) {
                        isFollowing = one.getBoolean("isidol");
                    }
                }
            }
        } catch (JSONException e) {
            // Parse failures are only logged, so a failed check returns the same false as an
            // account that is not followed.
            e.printStackTrace();
        }
        return isFollowing;
    }

    // 取消收听某用户，需认证
    /*
     * 输入参数：name 被取消收听的用户帐号
     */
    @Override
    public final String unfollowUser(String username) throws ApiException {
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("name", username));
        params.add(new Param("format", "json"));
        params.add(new Param("clientip", "127.0.0.1"));
        return client.execute("http://open.t.qq.com/api/friends/del", "POST", getAuthParams(), params);
    }

    // 话题搜索
    /*
     * 输入参数：
     * keyword:搜索关键词
     */
    @Override
    public final String searchStatuses(String query) throws ApiException {
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("format", "json"));
        params.add(new Param("keyword", query));
        // pagesize goes through the one-argument Param constructor, and page is fixed at 1, so
        // only the first page of results is requested.
        params.add(new Param("pagesize"));
        params.add(new Param("page", "1"));
        return client.execute("http://open.t.qq.com/api/search/t", "GET", getAuthParams(), params);
    }

    // 未授权时返回 null
    private RequestParams getAuthParams() {
        // A new object is built on each call, so credentials changed through setOAuthToken take
        // effect on the next request.
        RequestParams authParams = new RequestParams();
        // The app key and secret are fixed literals. Only the access token and its secret vary
        // with auth.
        authParams.appKey = "YOUR_APP_KEY";
        authParams.appSecret = "YOUR_APP_SECRET";
        if (auth != null) {
            authParams.accessToken = auth.getAccessToken();
            authParams.accessTokenSecret = auth.getAccessTokenSecret();
        } else {
            // Most callers pass this null straight to client.execute. postWithImage and
            // getComments instead return null without sending.
            authParams = null;
        }
        return authParams;
    }
}
