/*
 * Drives MainActivity and the application object through start-up by feeding canned replies to its
 * listeners. The config test passes a reply to ConnectionListener and watches which request ids
 * the activity's HttpFetcher then issues. The provider test passes provider XML to
 * DownloaderListener and checks the database, the adapter and the icon files. The channel-list
 * test passes a list to ChannelCacheListener and counts RefreshCallback runs. The last test runs
 * HttpFetcher against a local server that deflates its reply, and HttpDownloader against
 * StubServer overrides. AppRun.Process wraps every test, and the application's database is closed
 * after each one.
 */
package galmevel.player.society;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import galmevel.AppRun;
import galmevel.download.DataListener;
import galmevel.download.HttpDownloader;
import galmevel.download.HttpFetcher;
import galmevel.download.ResponseListener;
import galmevel.model.CategoryInfo;
import galmevel.stubserver.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start-up rules of player.society: config reply, provider list, app-level channel list. */
@RunWith(RobolectricTestRunner.class)
public class StartupRulesTest {
    @Rule
    public final AppRun.Process process = new AppRun.Process();

    /**
     * Runs after every test, passed or failed, so a failed assertion does not leave the database
     * open.
     */
    @After
    public void closeDb() {
        ((GalmevelApplication) RuntimeEnvironment.getApplication()).getDbOperator().close();
    }

    /** Request ids the activity's fetcher was asked for (their replies, success or not). */
    static final class Recorder implements ResponseListener {
        /**
         * Filled by onResult and read by configReply; the status argument is ignored, so a failed
         * reply is recorded just like a success.
         */
        final ArrayList<Integer> ids = new ArrayList<Integer>();

        @Override
        public void onResult(byte[] data, int id, int status) {
            ids.add(id);
        }
    }

    /**
     * Depth-first walk that appends each TextView's text followed by '|', so two TextViews reading
     * A and B, in that child order, give "A|B|"; ViewGroups are searched through all their
     * children.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Looks at every dialog recorded as shown, not only the latest, but counts only one still
     * showing, so a dismissed dialog with the text gives false.
     */
    private static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            StringBuilder texts = new StringBuilder();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            if (dialog.isShowing() && texts.toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Sends one config reply to a resumed activity; returns the ids it then requested. */
    private static ArrayList<Integer> configReply(MainActivity activity, String softVersion) throws Exception {
        Recorder recorder = new Recorder();
        // A fresh HttpFetcher with the recorder as its listener replaces the activity's own, so
        // only requests made after this reply are captured.
        activity.fetcher = new HttpFetcher(activity);
        activity.fetcher.setListener(recorder);
        // The reply goes straight to ConnectionListener with id -5 and status 200, the id the
        // fetch test also uses for conf.xml; only softversion changes between calls.
        new ConnectionListener(activity).onResult(("<conf softversion=\"" + softVersion
                + "\" share_timespan=\"30\" version=\"3\" force_update=\"0\"/>").getBytes(), -5, 200);
        // Polls up to 100 times, idling the main looper and sleeping 50 ms each time, so it waits
        // about 5 s at most and stops at the first recorded id; when no request follows, as with
        // softversion 99, it spends the whole 5 s.
        for (int i = 0; i < 100 && recorder.ids.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs main-thread work queued after the first id arrived, which the
        // assertions then read.
        shadowOf(Looper.getMainLooper()).idle();
        return recorder.ids;
    }

    @Test
    public void configReplyChoosesUpdatePromptOrProviderList() throws Exception {
        // setup() takes the activity through create, start and resume, giving configReply the
        // resumed activity it needs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String update = activity.getString(R.string.download_message);

        // Same version code as the app: the provider list is requested, no update prompt.
        assertEquals(1, configReply(activity, "1").size());
        // The first call must yield exactly one request, the provider list, and no showing dialog
        // may hold the download message.
        assertFalse(dialogShows(update));
        assertTrue(activity.mainShown);
        assertNotNull(activity.findViewById(R.id.vmain_menu));

        // A newer version: the update prompt, and nothing requested.
        assertTrue(configReply(activity, "99").isEmpty());
        // The second call, on the same activity, must yield no request at all, a showing dialog
        // with the download message, and updateReady set.
        assertTrue(dialogShows(update));
        assertTrue(activity.updateReady);
    }

    /**
     * Only the first provider's version is a parameter; the second is always version 1, so
     * providers(1) matches what the test stores and providers(2) makes only provider 1 newer.
     */
    private static byte[] providers(int version1) {
        return ("<root><cp id=\"1\" name=\"One\" imageURL=\"http://galmevel.example/img/cp1.png\" version=\""
                + version1 + "\" videoxml=\"http://galmevel.example/xml/channels/1.xml\"/>"
                + "<cp id=\"2\" name=\"Two\" imageURL=\"http://galmevel.example/img/cp2.png\" version=\"1\""
                + " videoxml=\"http://galmevel.example/xml/channels/2.xml\"/></root>").getBytes();
    }

    /**
     * Only id, name and version are set, and the name is "cp" followed by the id.
     */
    private static CategoryInfo provider(int id, long version) {
        CategoryInfo cp = new CategoryInfo();
        cp.id = id;
        cp.name = "cp" + id;
        cp.version = version;
        return cp;
    }

    @Test
    public void providerListChangesStoredProvidersAndIcons() throws Exception {
        // The activity is only created, not started or resumed; the listener is driven by hand
        // below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        GalmevelApplication app = activity.app;
        // Provider 1 is stored at version 1 and given a real 4x4 PNG named cp1.png in the files
        // directory, the icon the first pass must reuse.
        app.getDbOperator().insertProvider(provider(1, 1));
        File icon = new File(activity.getFilesDir(), "cp1.png");
        FileOutputStream out = new FileOutputStream(icon);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        DownloaderListener listener = new DownloaderListener(activity);

        // Same version: the cached icon is used; the unknown provider is stored.
        byte[] same = providers(1);
        listener.onData(same, same.length, "cp.xml", -1);
        // Both providers must be listed in XML order; provider 1 has its icon, and provider 2,
        // with no cp2.png written, has none.
        ArrayList<CategoryInfo> shown = activity.channelAdapter.getCategories();
        assertEquals(2, shown.size());
        assertNotNull(shown.get(0).icon);
        assertNull(shown.get(1).icon);
        // compareProvider giving 0 for provider 2 at version 1 is how the test checks that
        // provider 2 was stored with that version.
        assertEquals(0L, app.getDbOperator().compareProvider(provider(2, 1)));
        // The adapter's current provider must be the first one listed, id 1.
        assertEquals(1, activity.channelAdapter.getCpId());

        // A newer version: the stored provider is updated and its stale icon deleted.
        byte[] newer = providers(2);
        listener.onData(newer, newer.length, "cp.xml", -1);
        // With version 2, provider 1's icon file must be gone and its stored row must compare
        // equal at version 2.
        assertFalse(icon.exists());
        assertEquals(0L, app.getDbOperator().compareProvider(provider(1, 2)));
    }

    @Test
    public void channelListCallbacksFireOnceWhenTheListArrives() {
        GalmevelApplication app = (GalmevelApplication) RuntimeEnvironment.getApplication();
        // No activity is built here, so the application's DbOperator is attached directly before
        // the list is requested.
        app.getDbOperator().attach(app);
        final int[] calls = new int[1];
        RefreshCallback callback = new RefreshCallback() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }
        };
        // Before any list has arrived requestList returns null; the same callback is handed over
        // twice.
        assertNull(app.requestList(callback));
        assertNull(app.requestList(callback));

        byte[] list = ("<videos version=\"1\" taglist=\"1-News\"><video id=\"101\" name=\"A\" cpid=\"1\"/>"
                + "<video id=\"102\" name=\"B\" cpid=\"1\"/></videos>").getBytes();
        ChannelCacheListener cacheListener = new ChannelCacheListener(app);
        // An empty reply of length 0 must leave the callback unrun.
        cacheListener.onData(new byte[0], 0, "all.xml", -3);
        assertEquals(0, calls[0]);
        // The full list must run the callback exactly once, although it was registered twice, and
        // requestList(null) then returns both videos.
        cacheListener.onData(list, list.length, "all.xml", -3);
        assertEquals(1, calls[0]);
        assertEquals(2, app.requestList(null).size());

        // Callbacks are told once; the list stays until reset.
        cacheListener.onData(list, list.length, "all.xml", -3);
        assertEquals(1, calls[0]);
        // After reset the stored list is dropped, so requestList returns null again.
        app.reset();
        assertNull(app.requestList(null));
    }

    @Test
    public void fetcherAndListLoaderDeliverWholeReplies() throws Exception {
        GalmevelApplication app = (GalmevelApplication) RuntimeEnvironment.getApplication();
        app.getDbOperator().attach(app);
        // A server that answers in deflate whenever the request accepts it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The body holds two newlines, and the exact comparison below checks that both
                // survive the round trip.
                byte[] body = "<conf version=\"3\"\nsoftversion=\"1\"/>\n".getBytes("UTF-8");
                String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
                // Only a request whose Accept-Encoding mentions deflate gets the compressed body
                // and a Content-Encoding: deflate header.
                if (accepted != null && accepted.contains("deflate")) {
                    ByteArrayOutputStream packed = new ByteArrayOutputStream();
                    DeflaterOutputStream out = new DeflaterOutputStream(packed);
                    out.write(body);
                    out.close();
                    body = packed.toByteArray();
                    exchange.getResponseHeaders().set("Content-Encoding", "deflate");
                }
                // The length sent is that of the body actually written, compressed or not.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // Synchronized because the listeners may add to it from another thread while AppRun.until
        // reads it.
        final List<String> replies = Collections.synchronizedList(new ArrayList<String>());
        AppRun.Condition replied = new AppRun.Condition() {
            public boolean met() {
                return !replies.isEmpty();
            }
        };
        try {
            HttpFetcher fetcher = new HttpFetcher(RuntimeEnvironment.getApplication());
            fetcher.setListener(new ResponseListener() {
                public void onResult(byte[] data, int id, int status) {
                    replies.add(new String(data));
                }
            });
            fetcher.fetch("http://127.0.0.1:" + server.getAddress().getPort() + "/conf.xml", -5);
            AppRun.until(replied, 10000);
            // The reply is taken out of the list, so the later wait starts from an empty list and
            // waits for the loader's own callback.
            assertEquals("<conf version=\"3\"\nsoftversion=\"1\"/>\n", replies.remove(0));
        } finally {
            server.stop(0);
        }

        // A reply larger than the loader's buffer is dropped, and the next request still comes through.
        StubServer.override("/xml/big.xml", new String(new char[600 * 1024]).replace('\0', 'x'));
        // big.xml holds 600 × 1024 = 614,400 'x' characters and small.xml a tiny list, both
        // requested under galmevel.example.
        StubServer.override("/xml/small.xml", "<videos/>");
        HttpDownloader loader = new HttpDownloader();
        loader.addDataListener(new DataListener() {
            public void onData(byte[] responseBytes, int contentLength, String requestUrl, int requestId) {
                replies.add(requestUrl);
            }
        });
        // startDownload comes before any request is queued; big.xml is asked for first, with id 1,
        // so small.xml, id 2, must still arrive after it is dropped.
        loader.startDownload();
        loader.requestData("http://galmevel.example/xml/big.xml", 1);
        loader.requestData("http://galmevel.example/xml/small.xml", 2);
        AppRun.until(replied, 10000);
        // The whole list is compared, so any callback for big.xml recorded by then fails the test.
        assertEquals("[http://galmevel.example/xml/small.xml]", replies.toString());
    }
}
