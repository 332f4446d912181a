/*
 * Subclass of AuthBase that only forwards the token and token secret to its superclass.
 */
package galmevel.weibo2;

public final class SinaOAuth extends AuthBase {

    public SinaOAuth(String token, String tokenSecret) {
        super(token, tokenSecret);
    }
}
