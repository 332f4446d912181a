/*
 * Runs SignShareTask and QqShareTask on the test thread and reads each outcome from the message
 * the task posts to a main-looper Handler, recorded as "what:arg1". Before each test the database
 * is attached and PlaybackLauncher.currentChannel is set to channel 101, News One; after each test
 * the database is closed. The session fields for each service are set directly before sharing, and
 * StubServer keeps the posts it receives for inspection. The last test drives ImageFileUtils
 * against the stub and against a local socket that cuts a reply short.
 */
package galmevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
    /**
     * The handler records each message as its what and arg1; in these tests arg1 is a string
     * resource id.
     */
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

    /**
     * The task runs synchronously, then idling the main looper delivers its message; the oldest
     * message is removed, and if none was posted remove(0) throws and the test fails.
     */
    private String share(Runnable task) {
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        return messages.remove(0);
    }

    @Test
    public void sinaShareWithPictureThenRepeatThenRevoked() throws Exception {
        // A three-byte SignPic.png in the app's private files gives the Sina share a picture to
        // send.
        FileOutputStream out = context.openFileOutput("SignPic.png", 0);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        WeiboSession.uid = "1900000001";
        WeiboSession.accessToken = "sina-token-alice";
        WeiboSession.accessTokenSecret = "sina-secret-alice";
        WeiboSession.userId = "1001";
        SignShareTask task = new SignShareTask(context, "Watching News One", null, "0", true, SignShareTask.SHARETOWEIBO, handler);
        assertEquals("200:" + R.string.sinaweibo_sharesuccess, share(task));
        // The last post the stub received must carry user_id 1001, the value set in
        // WeiboSession.userId.
        assertEquals("1001", StubServer.appPosts().getJSONObject(StubServer.appPosts().length() - 1).getString("user_id"));
        // Sharing the same task again must report the repeat result.
        assertEquals("40025:" + R.string.sinaweibo_repeate, share(task));
        WeiboSession.accessToken = "revoked";
        // With a different token the share must report the revoked result, and the session must
        // count as logged out afterwards.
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
        // The QQ task shared twice must likewise give success and then the repeat result.
        assertEquals("40025:" + R.string.qqweibo_repeate, share(task));
    }

    @Test
    public void sharePictureIsKeptOnlyWhenWhollyFetched() throws Exception {
        File picture = new File(context.getFilesDir(), "SignPic.png");
        ImageFileUtils.downloadToFile(context, "http://galmevel.example/img/alice.png", "SignPic.png");
        assertTrue(picture.length() > 0);

        // A connection that drops after part of the picture: no file is kept.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The server socket has a backlog of 1 on the loopback address and port 0; this thread
        // serves a single connection.
        Thread dropper = new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
                    // Reads request lines up to the blank line ending the headers, so the reply is
                    // written only after the whole request has arrived.
                    for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    // Content-Length promises 1000 bytes but only 10 are sent.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes("US-ASCII"));
                    out.flush();
                    Thread.sleep(300);
                    // Closing with a linger time of 0 resets the connection instead of ending it
                    // normally, so the client sees the transfer fail partway.
                    socket.setSoLinger(true, 0);
                    socket.close();
                } catch (Exception e) {
                }
            }
        };
        dropper.start();
        ImageFileUtils.downloadToFile(context, "http://127.0.0.1:" + server.getLocalPort() + "/pic.png", "SignPic.png");
        // Joining makes sure the connection is finished before the file check.
        dropper.join();
        server.close();
        assertFalse(picture.exists());

        // A loading image whose URL cannot be opened: false, and no empty file.
        File loading = new File(context.getFilesDir(), "cnl_loading_101.png");
        // downloadUrlToFile must return false for a URL that cannot be opened and must leave no
        // file at the path.
        assertFalse(ImageFileUtils.downloadUrlToFile("http://galmevel.example/img/missing.png", loading.getPath()));
        assertFalse(loading.exists());
    }
}
