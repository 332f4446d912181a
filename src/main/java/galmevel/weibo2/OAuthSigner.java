/*
 * Builds the OAuth 1.0 Authorization header for Sina requests. sign gathers the oauth_ parameters,
 * signature computes the HMAC over the base string, and toQuery and encode produce the canonical
 * parameter text both use. HttpRequest also uses toQuery and encode for Tencent calls. The only
 * shared state is the static Random for nonces, and the consumer pair is fixed for each instance.
 */
package galmevel.weibo2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * OAuth 1.0 HMAC-SHA1 signing with the app's consumer pair. The base string holds the request
 * parameters, those of the URL's query and the oauth_ ones, sorted after percent-encoding.
 */
public final class OAuthSigner {

    /**
     * Shared by all instances; each sign call draws a fresh nonce from it.
     */
    private static Random random = new Random();

    private String consumerKey;
    private String consumerSecret;

    public OAuthSigner(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    /**
     * Returns the Authorization header value. Without auth the request is signed by the app
     * alone (no oauth_token).
     */
    public final String sign(String method, String url, ArrayList<Param> params, Auth auth) {
        // A fresh nonce and the current timestamp on each call, so two identical requests still
        // get different signatures.
        return sign(method, url, params, auth, nonce(), timestamp());
    }

    /**
     * Taking nonce and timestamp as arguments means the same inputs always give the same header.
     */
    final String sign(String method, String url, List<Param> params, Auth auth, String nonce,
            String timestamp) {
        ArrayList<Param> oauth = new ArrayList<Param>();
        oauth.add(new Param("oauth_consumer_key", consumerKey));
        oauth.add(new Param("oauth_nonce", nonce));
        oauth.add(new Param("oauth_signature_method", "HMAC-SHA1"));
        oauth.add(new Param("oauth_timestamp", timestamp));
        if (auth != null)
            oauth.add(new Param("oauth_token", auth.getAccessToken()));
        oauth.add(new Param("oauth_version", "1.0"));
        // The signature covers the oauth_ parameters plus the request parameters, but only the
        // oauth_ ones go into the header; the request parameters are sent separately in the body
        // or URL.
        ArrayList<Param> all = new ArrayList<Param>(oauth);
        if (params != null)
            all.addAll(params);
        // oauth_signature is added only after it is computed, so it is never part of its own base
        // string. With no auth the token secret is null, and the key ends in a bare '&'.
        oauth.add(new Param("oauth_signature", signature(method, url, all, consumerSecret,
                auth == null ? null : auth.getAccessTokenSecret())));
        StringBuilder header = new StringBuilder("OAuth ");
        for (int i = 0; i < oauth.size(); i++) {
            if (i != 0)
                header.append(", ");
            // The output looks like OAuth oauth_consumer_key="k", oauth_nonce="1f", and so on,
            // with every value percent-encoded.
            header.append(oauth.get(i).getName()).append("=\"")
                    .append(encode(oauth.get(i).getValue())).append('"');
        }
        return header.toString();
    }

    static String signature(String method, String url, List<Param> params, String consumerSecret,
            String tokenSecret) {
        ArrayList<Param> all = new ArrayList<Param>(params);
        // Parameters in the URL's query are signed too: "/a?b=1&c" adds b=1 and c with an empty
        // value, and the URL is then signed without its query.
        int q = url.indexOf('?');
        if (q != -1) {
            for (String pair : url.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq != -1)
                    all.add(new Param(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1))));
                else if (pair.length() > 0)
                    all.add(new Param(decode(pair), ""));
            }
            url = url.substring(0, q);
        }
        // The base string is the upper-cased method, the encoded URL and the encoded sorted
        // parameters, joined by '&'. The parameter text is encoded a second time here, so its '='
        // becomes %3D.
        String base = method.toUpperCase() + "&" + encode(url) + "&" + encode(toQuery(all));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is the encoded consumer secret, '&', then the encoded token secret; encode
            // maps a null secret to empty.
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret))
                    .getBytes("UTF-8"), "HmacSHA1"));
            // NO_WRAP keeps the Base64 text on one line so it fits in a header value.
            return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // HmacSHA1 and UTF-8 are standard on the platform, and failures are rethrown unchecked
            // instead of being declared.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // The parameters percent-encoded, sorted by name then value, joined with '&'. '\0' sorts
    // below every encoded character, so names are compared before values.
    static String toQuery(List<Param> params) {
        ArrayList<String> pairs = new ArrayList<String>();
        for (Param p : params)
            pairs.add(encode(p.getName()) + '\0' + encode(p.getValue()));
        // Example: a=x and a-b=y sort as "a\0x" before "a-b\0y" because '\0' is below '-', which
        // gives "a=x&a-b=y". With '=' in place they would sort the other way, since '=' is above
        // '-'.
        Collections.sort(pairs);
        StringBuilder sb = new StringBuilder();
        for (String pair : pairs) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(pair.replace('\0', '='));
        }
        return sb.toString();
    }

    // RFC 3986 percent-encoding, as OAuth wants it.
    static String encode(String s) {
        if (s == null)
            return "";
        try {
            // URLEncoder does form encoding, so its output is adjusted: space becomes %20 instead
            // of '+', '*' becomes %2A and '~' is left bare. Example: "a b*~" gives "a%20b%2A~".
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String nonce() {
        // Masking clears the sign bit before hex formatting, and leading zeros are dropped, so the
        // nonce length varies.
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    static String timestamp() {
        // Whole seconds since the epoch, e.g. 12,345 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
