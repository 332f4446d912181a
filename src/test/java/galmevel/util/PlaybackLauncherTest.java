package galmevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import galmevel.database.DbOperator;
import galmevel.model.ChannelInfo;
import galmevel.player.society.R;
import galmevel.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Playing a channel: the server's play URL goes to the player, a server error code becomes its message. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackLauncherTest {
    private final List<Integer> messages = new ArrayList<Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };
    private Activity activity;

    @Before
    public void start() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DbOperator.getInstance().attach(activity);
    }

    @After
    public void stop() {
        DbOperator.getInstance().close();
        StubServer.stop();
    }

    private static ChannelInfo channel(int id) {
        ChannelInfo channel = new ChannelInfo();
        channel.id = id;
        channel.cpId = 1;
        channel.type = 1;
        channel.name = "c" + id;
        return channel;
    }

    @Test
    public void freeChannelPlaysTheServersUrlAndIsRecentlyPlayed() {
        assertEquals(PlaybackLauncher.PLAY_SUCCESS, PlaybackLauncher.play(channel(101), handler, activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, (int) messages.get(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getStringExtra("channel_url").startsWith("http://galmevel.example/live/news-one-sd.ts?&count="));
        assertEquals(101, intent.getIntExtra("channel_id", 0));
        assertEquals(101, ((ChannelInfo) DbOperator.getInstance().getRecentChannels().get(0)).id);
    }

    @Test
    public void serverErrorCodeIsShownAsItsMessage() {
        assertEquals(PlaybackLauncher.PLAY_ERROR, PlaybackLauncher.play(channel(102), handler, activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(202, (int) messages.get(0));
        PlaybackLauncher.showErrorMessage(activity, handler);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.insufficient_balance), message.getText().toString());
    }
}
