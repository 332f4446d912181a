/*
 * Public fields filled by the caller and read by HttpRequest.execute, which also passes openKey
 * and openId to TencentOAuth.
 */
package galmevel.weibo2;

/**
 * The keys that sign a Tencent request: the app's consumer pair and the user's token pair.
 */
public final class RequestParams {
    public String appKey;
    public String appSecret;
    public String accessToken;
    public String accessTokenSecret;
    public String openKey;
    public String openId;
}
