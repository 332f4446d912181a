/*
 * Builds the full signed parameter set for one Tencent request and keeps its HMAC-SHA1 signature
 * for a later getSignature call.
 */
package galmevel.weibo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs one Tencent request: the oauth_ parameters travel with the others, in the query or the
 * body, and the signature separately as oauth_signature.
 */
public final class TencentOAuth {

    /**
     * Set by each getOAuthUrl call and overwritten by the next; null until the first one.
     */
    private String signature;

    /**
     * Returns the URL to call and appends the parameters, oauth_ ones included, to queryOut.
     */
    public final String getOAuthUrl(String url, String method, String appKey, String appSecret,
            String token, String tokenSecret, String openKey, String openId, List<Param> params,
            StringBuffer queryOut) {
        // A copy, so the caller's list does not gain the oauth_ entries; openid and openkey join
        // only when non-null, and both are part of what is signed.
        ArrayList<Param> all = new ArrayList<Param>(params);
        all.add(new Param("oauth_consumer_key", appKey));
        all.add(new Param("oauth_nonce", OAuthSigner.nonce()));
        all.add(new Param("oauth_signature_method", "HMAC-SHA1"));
        all.add(new Param("oauth_timestamp", OAuthSigner.timestamp()));
        all.add(new Param("oauth_token", token));
        all.add(new Param("oauth_version", "1.0"));
        if (openId != null)
            all.add(new Param("openid", openId));
        if (openKey != null)
            all.add(new Param("openkey", openKey));
        signature = OAuthSigner.signature(method, url, all, appSecret, tokenSecret);
        queryOut.append(OAuthSigner.toQuery(all));
        // The URL comes back unchanged; the parameters reach the caller only through queryOut.
        return url;
    }

    public final String getSignature() {
        return signature;
    }
}
