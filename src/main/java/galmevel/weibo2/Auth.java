/*
 * Implemented by AuthBase; OAuthSigner reads it for oauth_token and for the token half of the
 * signing key.
 */
package galmevel.weibo2;

/**
 * The user's OAuth token pair that signs each request.
 */
public interface Auth {
    String getAccessToken();

    String getAccessTokenSecret();
}
