/*
 * Checks PlayerController, AudioService and PlayerPanel directly, without the home screen. Each
 * test builds controllers whose starter, checker and progress listener only record what happens.
 * The controllers point at a local HTTP server that answers six bytes, and setUp registers a
 * receiver that captures the engine's broadcasts. settle runs the main looper against real time so
 * that the engine's reading thread can finish and post back. The Process rule resets the app's
 * statics and the stub server around every test.
 */
package galmevel.MediaPlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import galmevel.AppRun;
import galmevel.analytics.Analytics;
import galmevel.model.ChannelInfo;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;

import java.io.IOException;
import java.time.Duration;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the play jobs rest on: the play mode of a channel type, the audio binder's calls, the
 * attach check that keeps a radio stream already playing, the engine broadcasts the receivers act
 * on, and the audio panel's fallback background and zoom. The streams come from a local server
 * that answers a few bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
	@Rule
	public final AppRun.Process process = new AppRun.Process();
	private HttpServer server;
	private String base;
	private Application app;
	/**
	 * action_type of every galmevel.Media.AudioEngine broadcast, in arrival order, with 0 where
	 * the extra is missing.
	 */
	private final List<Integer> audioActions = new ArrayList<Integer>();
	/**
	 * starts counts starter calls across all controllers of a test; percent stays -1 until a
	 * progress report arrives.
	 */
	private int starts, percent = -1;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port, which is read back into base. Any path under
		// /live/ gets the same body, and other paths get the server's 404.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/live/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = "stream".getBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/";
		app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				audioActions.add(intent.getIntExtra("action_type", 0));
			}
		}, new IntentFilter("galmevel.Media.AudioEngine"));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static ChannelInfo channel(int type, String url) {
		ChannelInfo c = new ChannelInfo();
		c.type = type;
		c.url = url;
		return c;
	}

	/** Runs the main looper while the engine's thread reads the stream. */
	private static void settle() throws InterruptedException {
		// Twenty rounds of 50 ms looper time and 50 ms real sleep, about one second of each.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private IAudioService bindAudio() {
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		// The binder from onBind is wrapped by AudioServiceStub.asInterface, so calls go through
		// IAudioService as a bound client's would.
		return AudioServiceStub.asInterface(service.onBind(new Intent()));
	}

	private PlayerController controller(RelativeLayout container) {
		PlayerController pc = new PlayerController(app, new Analytics(app), container);
		// The starter and checker are replaced so no real playback starts and every check passes;
		// the listener keeps the last percent.
		pc.starter = new Starter() {
			public void start() {
				starts++;
			}
		};
		pc.checker = new Checker() {
			public boolean check() {
				return true;
			}
		};
		pc.progressListener = new PercentListener() {
			public void onPercent(int p) {
				percent = p;
			}
		};
		return pc;
	}

	@Test
	public void playModeFollowsChannelType() {
		// Type 1 gives mode 2, type 2 mode 1 and type 0 mode 4; an unknown type, a null url or a
		// null channel give -1.
		assertEquals(2, PlayerController.getModeFor(channel(1, "u")));
		assertEquals(1, PlayerController.getModeFor(channel(2, "u")));
		assertEquals(4, PlayerController.getModeFor(channel(0, "u")));
		assertEquals(-1, PlayerController.getModeFor(channel(3, "u")));
		assertEquals(-1, PlayerController.getModeFor(channel(1, null)));
		assertEquals(-1, PlayerController.getModeFor(null));
	}

	@Test
	public void playWithoutUrlLeavesThePlayerReadyForTheNext() throws Exception {
		PlayerController video = controller(new RelativeLayout(app));
		// A channel without a url still returns 0 but leaves mode -1, and the next play with a url
		// starts normally.
		assertEquals(0, video.play(channel(1, null)));
		assertEquals(-1, video.getMode());
		assertEquals(0, video.play(channel(1, base + "news.ts")));
		settle();
		assertEquals(1, starts);
		assertTrue(video.isPlaying());
	}

	@Test
	public void binderCallsReachTheAudioEngine() throws Exception {
		IAudioService audio = bindAudio();
		audio.playUrl(base + "radio.aac", 1);
		settle();
		assertTrue(audio.isPlaying());
		// The server's six-byte body is read in full, so the buffer reports 100.
		assertEquals(100, audio.getBufferedPercent());
		assertTrue(audioActions.contains(1) && audioActions.contains(3));
		audio.pausePlayback();
		// Pause and resume change isPlaying at once, without a settle; stop needs one before its
		// final action 5 arrives.
		assertFalse(audio.isPlaying());
		audio.resumePlayback();
		assertTrue(audio.isPlaying());
		audio.stopPlayback();
		settle();
		assertFalse(audio.isPlaying());
		assertEquals(5, (int) audioActions.get(audioActions.size() - 1));
		// a stream that does not answer is reported as failed
		audio.playUrl(base.replace("/live/", "/none/") + "radio.aac", 1);
		settle();
		assertEquals(4, (int) audioActions.get(audioActions.size() - 1));
	}

	@Test
	public void sameStreamIsAttachedAndAnotherRestarts() throws Exception {
		PlayerController pc = controller(null);
		pc.audioService = bindAudio();
		pc.play(channel(2, base + "radio.aac?&count=1"));
		settle();
		assertTrue(pc.isPlaying());
		// The query is dropped from the stored url: radio.aac?&count=1 is kept as radio.aac, so
		// the next play with count=2 counts as the same stream.
		assertEquals(base + "radio.aac", PlayerController.sharedCurrent.url);
		// the same stream with another query: reported as started, not opened again
		pc.play(channel(2, base + "radio.aac?&count=2"));
		assertEquals(1, starts);
		assertTrue(pc.isPlaying());
		pc.play(channel(2, base + "other.aac"));
		// A different stream stops the current one at once and records the new url before it
		// opens.
		assertFalse(pc.isPlaying());
		assertEquals(base + "other.aac", PlayerController.sharedCurrent.url);
		settle();
		// a stream whose url only begins with the one playing is another stream too
		pc.play(channel(2, base + "other.aac64?&count=1"));
		// other.aac64 begins with other.aac yet is not taken as the same stream, so the match is
		// on the whole url, not a prefix.
		assertFalse(pc.isPlaying());
		assertEquals(base + "other.aac64", PlayerController.sharedCurrent.url);
		// a player that binds to the service anew checks the same way
		settle();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				pc.audioService.asBinder());
		// This controller has no audioService of its own; bindService hands it the binder
		// registered above, and one looper run is enough for the url to change.
		controller(null).play(channel(2, base + "other.aac64k"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(base + "other.aac64k", PlayerController.sharedCurrent.url);
	}

	@Test
	public void receiversActOnEngineBroadcasts() throws Exception {
		// audio: bound through the service connection, then torn down by action 2
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				Robolectric.buildService(AudioService.class).create().get().onBind(new Intent()));
		PlayerController pc = controller(null);
		// Here the audio service arrives through bindService, not set directly as in the test
		// above.
		pc.play(channel(2, base + "radio.aac"));
		settle();
		assertTrue(pc.isPlaying());
		assertEquals(1, starts);
		assertEquals(100, percent);
		app.sendBroadcast(new Intent("galmevel.Media.AudioEngine").putExtra("action_type", 2));
		settle();
		// Action 2 clears both audioService and audioReceiver and stops AudioService.
		assertNull(pc.audioService);
		assertNull(pc.audioReceiver);
		assertEquals(AudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// video: busy until the engine's release is broadcast
		PlayerController video = controller(new RelativeLayout(app));
		ChannelInfo live = channel(1, base + "news.ts");
		assertEquals(0, video.play(live));
		settle();
		// starts is shared, so the video's start makes it 2.
		assertEquals(2, starts);
		// Playing while the video is still started returns 3 instead of restarting.
		assertEquals(3, video.play(live));
		video.stop();
		settle();
		assertFalse(video.videoStarted);
		// After stop and the release broadcast settle, videoStarted is false and the same channel
		// plays again.
		assertEquals(0, video.play(live));
	}

	@Test
	public void audioPanelBackgroundAndZoom() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// a cached ad image whose file is gone: the placeholder
		app.getSharedPreferences(MainActivity.packageName, 0).edit().putString("adsaIconLocalPath", "gone.png").commit();
		PlayerPanel panel = new PlayerPanel(activity, new RelativeLayout(activity), null);
		assertEquals(R.drawable.audio_cache, shadowOf(panel.backgroundLayout.getChildAt(0).getBackground()).getCreatedFromResId());

		// portrait has done and no zoom; landscape's zoom goes back to portrait and says so
		assertEquals(View.INVISIBLE, panel.controlLayout.findViewById(R.id.btn_zoom).getVisibility());
		panel.onModeChanged(MediaControlBase.MODE_FULL);
		// Starts as true, so the assertion below proves the listener was called with false.
		final boolean[] zoomed = { true };
		panel.setBooleanListener(new BooleanListener() {
			public void onResult(boolean value) {
				zoomed[0] = value;
			}
		});
		panel.controlLayout.findViewById(R.id.btn_zoom).performClick();
		assertFalse(zoomed[0]);
		// After zoom the panel is back in portrait: done is present and stop is not.
		assertNotNull(panel.controlLayout.findViewById(R.id.btn_done));
		assertNull(panel.controlLayout.findViewById(R.id.tv_stop));
	}
}
