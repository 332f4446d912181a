/*
 * Holds the token pair given at construction; OAuthSigner reads both getters when signing, and
 * nothing here changes them later.
 */
package galmevel.weibo2;

public class AuthBase implements Auth {

    private String token;
    private String tokenSecret;

    public AuthBase(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getAccessToken() {
        return token;
    }

    public String getAccessTokenSecret() {
        return tokenSecret;
    }
}
