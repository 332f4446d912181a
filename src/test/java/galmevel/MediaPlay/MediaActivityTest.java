package galmevel.MediaPlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.R;
import galmevel.stubserver.StubServer;
import galmevel.util.PlaybackLauncher;

import java.io.IOException;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Playing a channel: MediaActivity opened with the intent PlaybackLauncher sends for a live video
 * channel shows the player, checks the url and plays the stream until its loading overlay goes.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

	@BeforeClass
	public static void startServer() {
		try {
			StubServer.start();
		} catch (IOException e) {
			// another test run already serves the same data on port 80
		}
	}

	@Test
	public void channelIntentPlaysTheStream() throws Exception {
		// MainActivity, which always runs first, has started the application's list loader
		((GalmevelApplication) RuntimeEnvironment.getApplication()).initListLoader();
		// as PlaybackLauncher.startPlayback sends it: no weiboview_state, so the player mode 2
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class);
		intent.putExtra("media_type", 2);
		intent.putExtra("play_mode", 1);
		intent.putExtra("channel_url", "http://galmevel.example/live/news-one-sd.ts?&count=1");
		intent.putExtra("channel_name", "News One");
		intent.putExtra("channel_id", 101);
		intent.putExtra("channel_type", 1);
		intent.putExtra("channel_urlstates", "1");
		intent.putExtra("channel_cpid", 1);
		intent.putExtra("referrer", 1);
		MediaActivity activity = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
		ShareController player = activity.shareController;
		ViewGroup area = (ViewGroup) player.getView();
		View loading = area.getChildAt(area.getChildCount() - 1);
		settle(loading, View.GONE);
		assertEquals(2, activity.currentMode);
		assertEquals(View.VISIBLE, activity.playerLayout.getVisibility());
		assertTrue(player.controller.isPlaying());
		assertSame(activity.channel, PlaybackLauncher.currentChannel);
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(PlayerController.getModeFor(activity.channel), player.controller.getMode());

		// full screen, where the stop control closes the player
		activity.handler.sendEmptyMessage(113);
		settle(loading, View.GONE);
		assertEquals(3, activity.currentMode);
		player.videoController.rootLayout.findViewById(R.id.tv_stop).performClick();
		settle(activity.playerLayout, View.GONE);
		for (int i = 0; i < 100 && player.controller.isPlaying(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertEquals(1, activity.currentMode);
		assertFalse(player.controller.isPlaying());
	}

	private static void settle(View view, int visibility) throws InterruptedException {
		for (int i = 0; i < 100 && view.getVisibility() != visibility; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}
}
