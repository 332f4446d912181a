/*
 * Calls WeiboService against the stub services and checks results both as returned and as recorded
 * on the app server. A Sina post is published for a channel, found again in the user's list,
 * commented on, and refused when repeated. A QQ comment is recorded with the device type, and
 * searches on either service return the author's nickname.
 */
package galmevel.weibo;

import static org.junit.Assert.assertEquals;

import galmevel.AppRun;
import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.util.ServerApi;
import galmevel.weibo2.SinaWeiboApi;
import galmevel.weibo2.TencentWeibo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Posts go to the microblog and are recorded on the app server; comments and searches come back. */
@RunWith(RobolectricTestRunner.class)
public class WeiboServiceTest {
    @Rule
    public final AppRun.Process process = new AppRun.Process();

    @Test
    public void publishedPostIsRecordedCommentedAndNotRepeated() throws Exception {
        SinaWeiboApi sina = new SinaWeiboApi();
        sina.setOAuthToken("sina-token-alice", "sina-secret-alice");
        // Only the channel's id, name and cpId are set; the post is recorded under id 101, as
        // getVideoId shows below.
        ChannelInfo channel = new ChannelInfo();
        channel.id = 101;
        channel.name = "News One";
        channel.cpId = 1;
        // publishPost reports its outcome as a code, compared here with WeiboService's constants.
        assertEquals(WeiboService.successCode, WeiboService.publishPost(sina, "Evening news", "1001", channel, null, "0", null));
        WeiboPost post = (WeiboPost) WeiboService.fetchPostList("1001", 1).get(0);
        assertEquals("101", post.getVideoId());
        assertEquals(WeiboService.successCode, WeiboService.commentOnPost(sina, "Agreed", post));
        assertEquals("Agreed", ((Comment) WeiboService.fetchComments(sina, post).get(0)).getText());
        // The same text again gives sinaRepeatCode: the Sina client throws ResponseException 40025
        // for a repeat, and it comes back here as a code.
        assertEquals(WeiboService.sinaRepeatCode, WeiboService.publishPost(sina, "Evening news", "1001", channel, null, "0", null));
    }

    @Test
    public void qqCommentIsRecordedWithTheDeviceType() throws Exception {
        TencentWeibo qq = new TencentWeibo();
        qq.setOAuthToken("qq-token-bob", "qq-secret-bob");
        ChannelInfo channel = new ChannelInfo();
        channel.id = 202;
        // Only the id is set on this channel; the first of its posts is the one commented on.
        WeiboPost post = (WeiboPost) WeiboService.fetchPostsByChannel(channel, 0).get(0);
        assertEquals(WeiboService.successCode, WeiboService.commentOnPost(qq, "Quiet indeed", post));
        // The comment is read back from the app server as the first comment of channel 202's first
        // post.
        JSONObject recorded = ServerApi.getPostList(202, 0).getJSONArray("DATA").getJSONObject(0)
                .getJSONArray("comments").getJSONObject(0);
        assertEquals("Quiet indeed", recorded.getString("text"));
        assertEquals(GalmevelApplication.deviceTypeName, recorded.getString("device"));
    }

    @Test
    public void searchFindsPostsOnBothServices() {
        SinaWeiboApi sina = new SinaWeiboApi();
        sina.setOAuthToken("sina-token-alice", "sina-secret-alice");
        List found = WeiboService.searchPosts(sina, "weather tomorrow");
        assertEquals("Carol", ((WeiboPost) found.get(0)).getNickName());
        TencentWeibo qq = new TencentWeibo();
        qq.setOAuthToken("qq-token-bob", "qq-secret-bob");
        found = WeiboService.searchPosts(qq, "Traffic");
        assertEquals("Dave", ((WeiboPost) found.get(0)).getNickName());
    }
}
