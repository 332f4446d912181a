/*
 * Hands a Tencent user's token and token secret to AuthBase unchanged.
 */
package galmevel.weibo2;

public final class TencentAuth extends AuthBase {

    public TencentAuth(String token, String tokenSecret) {
        super(token, tokenSecret);
    }
}
