/*
 * Checks the Sina and QQ API clients against the stub services under fixed tokens. Each client
 * posts, comments or attaches a picture and follows a user. On a refused call, each throws its own
 * exception type carrying the service's error code.
 */
package galmevel.weibo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import galmevel.AppRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two API clients, signed in as a stub user: posts, pictures, follows and the services' error codes. */
@RunWith(RobolectricTestRunner.class)
public class WeiboApiTest {
    @Rule
    public final AppRun.Process process = new AppRun.Process();

    @Test
    public void sinaPostsUploadsFollowsAndReportsItsCodes() throws Exception {
        SinaWeiboApi sina = new SinaWeiboApi();
        sina.setOAuthToken("sina-token-alice", "sina-secret-alice");
        // Each reply is parsed as JSON and its id read, so a reply without an id fails the test
        // through JSONException.
        String id = new JSONObject(sina.postStatus("Evening news")).getString("id");
        new JSONObject(sina.commentStatus(id, "Agreed")).getString("id");
        assertEquals("Agreed", new JSONArray(sina.getComments(id)).getJSONObject(0).getString("text"));
        new JSONObject(sina.uploadStatusWithPic("Check-in", new byte[] { 1, 2, 3 }, "SignPic.png")).getString("id");
        // There is exactly one search hit: the uploaded post, not the earlier text post.
        assertEquals(1, new JSONArray(sina.searchStatuses("Check-in")).length());
        assertFalse(sina.isFollowing("1900000002"));
        sina.followUser("1900000002");
        assertTrue(sina.isFollowing("1900000002"));
        // Posting the first text again must throw; Sina reports a repeat as ResponseException with
        // ERROR40025.
        try {
            sina.postStatus("Evening news");
            fail();
        } catch (ResponseException e) {
            assertEquals(ResponseException.ERROR40025, e.getErrorCode());
        }
        // A token the stub does not know makes the next call throw ERROR40072.
        sina.setOAuthToken("revoked", "revoked");
        try {
            sina.getUserInfo();
            fail();
        } catch (ResponseException e) {
            assertEquals(ResponseException.ERROR40072, e.getErrorCode());
        }
    }

    @Test
    public void tencentPostsWithPictureFollowsAndReportsRepeatAsThirteen() throws Exception {
        TencentWeibo qq = new TencentWeibo();
        qq.setOAuthToken("qq-token-bob", "qq-secret-bob");
        // The QQ client's replies wrap their payload in a data object.
        assertEquals("bob", new JSONObject(qq.getUserInfo()).getJSONObject("data").getString("name"));
        new JSONObject(qq.postWithImage("Match tonight", new byte[] { 1, 2, 3 }, "SignPic.png")).getJSONObject("data")
                .getString("id");
        assertFalse(qq.isFollowing("dave"));
        qq.followUser("dave");
        assertTrue(qq.isFollowing("dave"));
        // QQ reports the repeat through ApiException with code 13, not through ResponseException.
        try {
            qq.postStatus("Match tonight");
            fail();
        } catch (ApiException e) {
            assertEquals(13, e.getErrorCode());
        }
    }
}
