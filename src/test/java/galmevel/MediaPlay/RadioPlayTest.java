/*
 * Runs radio playback end to end from MainActivity's home gallery. A tap sends the player intent,
 * and the test builds MediaActivity from it. Playback goes through the AudioService instance
 * created in setUp, whose binder every bindService call receives. The engine's state is read from
 * its broadcasts, which setUp records in actions, and from PlayerController.sharedCurrent and the
 * controller's isPlaying. Stream urls and programme schedules come from the stub server that the
 * Process rule starts.
 */
package galmevel.MediaPlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;

import galmevel.AppRun;
import galmevel.model.ChannelInfo;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.stubserver.StubServer;
import galmevel.util.PlaybackLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Playing a radio channel from the home screen: AudioService plays it through its binder and the
 * engine stand-in, the audio panel switches and stops it, and it stops for a video channel and
 * with the app. The test does the host's part: it creates AudioService, hands its binder to
 * bindService and destroys it once it is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioPlayTest {
	@Rule
	public final AppRun.Process process = new AppRun.Process();
	private Application app;
	private MainActivity main;
	/**
	 * Created but not started; the app starts and stops it, and the test destroys it where a host
	 * would.
	 */
	private ServiceController<AudioService> service;
	private final List<Integer> actions = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(AudioService.class).create();
		// Every bindService for AudioService gets this one binder, so the app and the test see the
		// same engine.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.get().onBind(new Intent()));
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getIntExtra("action_type", 0));
			}
		}, new IntentFilter("galmevel.Media.AudioEngine"));
	}

	private void tapOnHome(int channelId) throws Exception {
		// main stays null until the first tap of a test, and JUnit makes a new instance per test,
		// so each test launches its own MainActivity.
		if (main == null)
			main = AppRun.launchToMain();
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery_home);
		for (int i = 0; i < gallery.getCount(); i++)
			if (((ChannelInfo) gallery.getItemAtPosition(i)).id == channelId)
				gallery.performItemClick(null, i, i);
	}

	/** Taps the channel in the home gallery and opens the player screen it starts. */
	private ActivityController<MediaActivity> playFromHome(int channelId) throws Exception {
		tapOnHome(channelId);
		// started() waits for the launcher to finish and takes the intent off the queue, so each
		// call consumes one screen start.
		return Robolectric.buildActivity(MediaActivity.class, AppRun.started()).create().start()
				.resume();
	}

	/** Waits until the player plays the stream whose URL holds the given name. */
	private static void untilPlaying(final MediaActivity player, final String stream) throws Exception {
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				// The url only has to contain the name; for example, traffic-radio matches the 64k
				// stream url.
				return PlayerController.sharedCurrent != null && PlayerController.sharedCurrent.url.contains(stream)
						&& player.shareController.controller.isPlaying();
			}
		}, 10000);
	}

	/** The loading overlay, the last child of the player area. */
	private static View loading(MediaActivity player) {
		ViewGroup area = (ViewGroup) player.shareController.getView();
		// Relies on the overlay being added last to the player area.
		return area.getChildAt(area.getChildCount() - 1);
	}

	/** Waits until AudioService is stopped. */
	private void untilStopped() throws Exception {
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				// getNextStoppedService takes one entry per check, so stops of other services are
				// passed over until AudioService's turns up.
				Intent stopped = shadowOf(app).getNextStoppedService();
				return stopped != null && stopped.getComponent().getClassName().equals(AudioService.class.getName());
			}
		}, 10000);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void radioPlaysOnInTheServiceAndIsAttachedWhenPlayedAgain() throws Exception {
		ActivityController<MediaActivity> screen = playFromHome(202);
		MediaActivity player = screen.get();
		untilPlaying(player, "traffic-radio");
		assertEquals(AudioService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The stub hands out the 64k stream for channel 202.
		assertEquals("http://galmevel.example/live/traffic-radio-64k.aac", PlayerController.sharedCurrent.url);
		assertEquals(View.GONE, loading(player).getVisibility());
		PlayerPanel panel = player.shareController.audioPanel;
		assertTrue(AppRun.texts(panel.controlLayout).contains("Traffic Radio"));
		// the background is the radio ad image cached at start, not the placeholder
		assertTrue(shadowOf(panel.backgroundLayout.getChildAt(0).getBackground()).getCreatedFromResId() != R.drawable.audio_cache);
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				// Action 3 may come some time after playing starts, so it is waited for; action 1
				// is already there by then.
				return actions.contains(3);
			}
		}, 10000);
		assertTrue(actions.contains(1));

		// leaving the player: the radio plays on, with the notification that leads back
		screen.pause().stop();
		// Stopping the activity leaves the radio on and posts notification 1337; destroying it
		// removes the notification while the engine keeps playing.
		assertNotNull(shadowOf(notifications()).getNotification(1337));
		screen.destroy();
		assertNull(shadowOf(notifications()).getNotification(1337));
		assertTrue(service.get().audioEngine.isPlaying());

		// the same channel again: attached to the stream, not opened anew
		int starts = actions.size();
		final MediaActivity again = playFromHome(202).get();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return loading(again).getVisibility() == View.GONE;
			}
		}, 10000);
		assertTrue(again.shareController.controller.isPlaying());
		assertEquals(starts, actions.size());
	}

	@Test
	public void failingStreamStopsTheServiceAndItsNotification() throws Exception {
		// Every request for the 64k stream fails on the stub.
		StubServer.fail("/live/traffic-radio-64k.aac");
		MediaActivity player = playFromHome(202).get();
		// left while it connects (before the looper runs again)
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(player);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(player);
		// The notification appears at stop even though this stream will never play.
		assertNotNull(shadowOf(notifications()).getNotification(1337));
		untilStopped();
		assertEquals(4, (int) actions.get(actions.size() - 1));
		assertNull(shadowOf(notifications()).getNotification(1337));
		// The failure makes the controller let go of the service.
		assertNull(player.shareController.controller.audioService);
		// the service ends: its engine's release clears the app's playing flags
		assertTrue(PlaybackLauncher.playing);
		service.destroy();
		// 100 ms of looper time delivers the release broadcast posted by destroy.
		AppRun.advance(100);
		assertEquals(5, (int) actions.get(actions.size() - 1));
		assertFalse(PlaybackLauncher.playing);
		assertNull(PlayerController.sharedCurrent);
	}

	@Test
	public void audioPanelSwitchesChannelsAndStops() throws Exception {
		final MediaActivity player = playFromHome(202).get();
		untilPlaying(player, "traffic-radio");
		final PlayerPanel panel = player.shareController.audioPanel;
		// full screen: the landscape controls
		player.handler.sendEmptyMessage(113);
		AppRun.advance(100);
		// The landscape controls show the programme on now, which now() works out from the
		// machine's clock.
		assertTrue(AppRun.texts(panel.controlLayout).contains(now(202)));

		// favourites: the playing channel is added
		panel.controlLayout.findViewById(R.id.tv_fav).performClick();
		assertTrue(panel.videoPopup.isShowing());
		// title_bt switches the popup to the favourite list, which holds only the playing channel.
		panel.title_bt.performClick();
		assertEquals(1, panel.videoList.getCount());
		// picking the channel that plays only closes the list
		pick(panel.videoList, 202);
		assertFalse(panel.videoPopup.isShowing());
		assertEquals(View.VISIBLE, panel.controlLayout.getVisibility());

		// all channels: Music Radio replaces the stream
		panel.controlLayout.findViewById(R.id.tv_allchannel).performClick();
		// The all-channel list loads in the background, so its count is polled.
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return panel.allChannelListView.getCount() > 0;
			}
		}, 10000);
		pick(panel.allChannelListView, 104);
		untilPlaying(player, "music-radio");
		assertTrue(AppRun.texts(panel.controlLayout).contains(now(104)));
		// A channel picked from all channels carries referrer 10; one picked from favourites
		// carries referrer 7.
		assertEquals(10, player.shareController.channel.referrer);

		// the favourite brings Traffic Radio back
		panel.controlLayout.findViewById(R.id.tv_fav).performClick();
		pick(panel.videoList, 202);
		untilPlaying(player, "traffic-radio");
		assertEquals(7, player.shareController.channel.referrer);

		// a volume key shows the music volume on the bar, and the bar sets it
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The volume is set before the key, so the bar's reading of 3 can only come from the
		// stream.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		SeekBar volume = (SeekBar) panel.controlLayout.findViewById(R.id.seekbar_volume);
		assertEquals(3, volume.getProgress());
		// Moving the bar writes the music stream volume at once.
		volume.setProgress(5);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// chat and stop stop it and leave the weibo panel; so does done in the small player
		for (int button : new int[] { R.id.btn_only_chat, R.id.tv_stop, R.id.btn_done }) {
			// Stop is a landscape control, so full screen is entered before its turn. After
			// message 112 the test waits for Traffic Radio to play again, so every button starts
			// from a playing radio.
			if (button == R.id.tv_stop)
				player.handler.sendEmptyMessage(113);
			AppRun.advance(100);
			panel.controlLayout.findViewById(button).performClick();
			AppRun.advance(100);
			assertFalse(player.shareController.controller.isPlaying());
			// Each button leaves currentMode at 1 with the player area gone.
			assertEquals(1, player.currentMode);
			assertEquals(View.GONE, player.playerLayout.getVisibility());
			player.handler.sendEmptyMessage(112);
			untilPlaying(player, "traffic-radio");
		}
	}

	/** The programme on now, by the stub's schedule: Traffic Radio (202) or Music Radio (104). */
	private static String now(int channelId) {
		// Uses the machine's local hour: at 08:00 channel 202 gives Rush Hour and 104 gives
		// Morning Hits, and hours 17 and 18 are the evening switches of each schedule.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (channelId == 202)
			return hour < 7 ? "Quiet Roads" : hour < 17 ? "Rush Hour" : "Evening Traffic";
		return hour < 7 ? "Night Songs" : hour < 18 ? "Morning Hits" : "Top Twenty";
	}

	private static void pick(ListView list, int channelId) {
		for (int i = 0; i < list.getCount(); i++)
			if (((ChannelInfo) list.getItemAtPosition(i)).id == channelId)
				list.performItemClick(null, i, channelId);
	}

	@Test
	public void radioStopsForAVideoChannelAndWithTheApp() throws Exception {
		ActivityController<MediaActivity> screen = playFromHome(202);
		untilPlaying(screen.get(), "traffic-radio");
		screen.pause().stop().destroy();
		// a video channel: the service is stopped first, and the video opens once it is gone
		tapOnHome(101);
		untilStopped();
		// No player intent may be sent while the service still exists.
		assertNull(shadowOf(app).peekNextStartedActivity());
		// The host's part: once stopped, the service is destroyed, after which the home screen's
		// repeated request can go through.
		service.destroy();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				// the home screen asks again every 300 ms while the player is busy
				AppRun.advance(300);
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		}, 10000);
		assertEquals(101, shadowOf(app).getNextStartedActivity().getIntExtra("channel_id", 0));

		// the app's teardown stops the service and its notification too
		notifications().notify(1337, new Notification());
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(main, MainActivity.class);
		// The shadow task list puts MainActivity on top before its destroy is called.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
		// Destroying main stops AudioService, which untilStopped waits for.
		untilStopped();
		assertNull(shadowOf(notifications()).getNotification(1337));
	}
}
