package galmevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import galmevel.AppRun;
import galmevel.database.DbOperator;
import galmevel.model.ChannelInfo;
import galmevel.player.society.R;
import galmevel.stubserver.StubServer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing the programme to either service: the result message, a repeat, a revoked Sina sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTaskTest {
    @Rule
    public final AppRun.Process process = new AppRun.Process();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> messages = new ArrayList<String>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what + ":" + msg.arg1);
        }
    };

    @Before
    public void start() throws Exception {
        DbOperator.getInstance().attach(context);
        ChannelInfo channel = new ChannelInfo();
        channel.id = 101;
        channel.name = "News One";
        PlaybackLauncher.currentChannel = channel;
    }

    @After
    public void stop() {
        DbOperator.getInstance().close();
    }

    private String share(Runnable task) {
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        return messages.remove(0);
    }

    @Test
    public void sinaShareWithPictureThenRepeatThenRevoked() throws Exception {
        FileOutputStream out = context.openFileOutput("SignPic.png", 0);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        WeiboSession.uid = "1900000001";
        WeiboSession.accessToken = "sina-token-alice";
        WeiboSession.accessTokenSecret = "sina-secret-alice";
        WeiboSession.userId = "1001";
        SignShareTask task = new SignShareTask(context, "Watching News One", null, "0", true, SignShareTask.SHARETOWEIBO, handler);
        assertEquals("200:" + R.string.sinaweibo_sharesuccess, share(task));
        assertEquals("1001", StubServer.appPosts().getJSONObject(StubServer.appPosts().length() - 1).getString("user_id"));
        assertEquals("40025:" + R.string.sinaweibo_repeate, share(task));
        WeiboSession.accessToken = "revoked";
        assertEquals("40072:" + R.string.authorizationReleaseShare, share(task));
        assertFalse(WeiboSession.isLoggedIn());
    }

    @Test
    public void qqShareThenRepeat() {
        QqSession.accessToken = "qq-token-bob";
        QqSession.accessTokenSecret = "qq-secret-bob";
        QqSession.userId = "2001";
        QqShareTask task = new QqShareTask(context, "Watching News One", false, null, "0", 0, handler);
        assertEquals("200:" + R.string.qqweibo_sharesuccess, share(task));
        assertEquals("40025:" + R.string.qqweibo_repeate, share(task));
    }
}
