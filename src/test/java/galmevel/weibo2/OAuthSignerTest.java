/*
 * Signs a fixed request with a fixed nonce and timestamp, so the Authorization header can be
 * compared whole.
 */
package galmevel.weibo2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The OAuth 1.0 Core example (Appendix A.5): the URL's query joins the signed parameters. */
@RunWith(RobolectricTestRunner.class)
public class OAuthSignerTest {

    @Test
    public void signsTheSpecExampleWithHmacSha1() {
        // The expected header holds only the oauth_ parameters, in name order, with
        // oauth_signature last and its value percent-encoded.
        String header = new OAuthSigner("dpf43f3p2l4k3l03", "kd24iq12o263ja94").sign("GET",
                "http://photos.example.net/photos?file=vacation.jpg&size=original", null,
                new AuthBase("nnpp935s01sl7vtp", "pfsferu6ol9j7j98"), "kllo9940pd9333jh", "1191242096");
        assertEquals("OAuth oauth_consumer_key=\"dpf43f3p2l4k3l03\", oauth_nonce=\"kllo9940pd9333jh\", "
                + "oauth_signature_method=\"HMAC-SHA1\", oauth_timestamp=\"1191242096\", "
                + "oauth_token=\"nnpp935s01sl7vtp\", oauth_version=\"1.0\", "
                + "oauth_signature=\"tR3%2BTy81lMeYAr%2FFid0kMTYa%2FWM%3D\"", header);
    }
}
