/*
 * Runs video playback under Robolectric, from the home screen or a hand-built intent, against the
 * stub server. fromGallery and started build MediaActivity from the intent the home screen
 * started, launching the main screen once per test through the shared main field. playing and
 * notPlaying poll the PlayerController, and playing also waits for the loading overlay to hide.
 * channel() builds minimal ChannelInfo values for openItem, launchPlayerActivity and
 * LoadingController. The last test uses LoadingController on its own, checking the order in which
 * it picks a background image from files and preferences.
 */
package galmevel.MediaPlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import galmevel.AppRun;
import galmevel.model.ChannelInfo;
import galmevel.model.EpgProgram;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.stubserver.StubServer;
import galmevel.util.PlaybackLauncher;
import galmevel.util.UserUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Playing a video channel from the home screen: the player screen, the url check before play, a paid
 * channel, the control bar, the loading overlay and a stream that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
	@Rule
	public final AppRun.Process process = new AppRun.Process();
	/**
	 * Launched lazily by fromGallery and kept for the rest of the test; tests that assign it
	 * themselves make a later fromGallery reuse their instance.
	 */
	private MainActivity main;

	/** The player screen that the home screen starts for a channel of the recommended gallery. */
	private ActivityController<MediaActivity> fromGallery(int position) throws Exception {
		if (main == null) {
			main = AppRun.launchToMain();
		}
		((Gallery) main.findViewById(R.id.gallery_home)).performItemClick(null, position, 0);
		return started();
	}

	private ActivityController<MediaActivity> started() throws Exception {
		// setup() drives the activity through create, start and resume, so the player is live on
		// return.
		return Robolectric.buildActivity(MediaActivity.class, AppRun.started()).setup();
	}

	private static View overlay(MediaActivity player) {
		// Takes the share controller view's last child as the loading overlay; an empty group
		// would make getChildAt(-1) return null.
		ViewGroup area = (ViewGroup) player.shareController.getView();
		return area.getChildAt(area.getChildCount() - 1);
	}

	private static void playing(final MediaActivity player) throws Exception {
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return player.shareController.controller.isPlaying() && overlay(player).getVisibility() == View.GONE;
			}
		}, 10000);
	}

	/**
	 * Scans with no bound, so the channel id must be in the adapter.
	 */
	private static int position(ListView list, int channelId) {
		int i = 0;
		while (((ChannelInfo) list.getAdapter().getItem(i)).id != channelId) {
			i++;
		}
		return i;
	}

	private static void notPlaying(final PlayerController stream) throws Exception {
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return !stream.isPlaying();
			}
		}, 10000);
	}

	/**
	 * Fills only the fields these tests read; type is always 1 and urlStates always "1" here.
	 */
	private static ChannelInfo channel(int id, int cpId, String name) {
		ChannelInfo c = new ChannelInfo();
		c.id = id;
		c.cpId = cpId;
		c.type = 1;
		c.name = name;
		c.urlStates = "1";
		return c;
	}

	@Test
	public void freeChannelFromHomePlaysWithItsProgrammeAndNotification() throws Exception {
		ActivityController<MediaActivity> screen = fromGallery(0);
		final MediaActivity player = screen.get();
		assertEquals(101, player.channel.id);
		playing(player);
		assertEquals(2, player.currentMode);
		assertTrue(player.shareController.controller.current.url.startsWith("http://galmevel.example/live/news-one-sd.ts?"));
		// the title: the programme on now and the next one, from the EPG
		final ChannelVideoController bar = player.shareController.videoController;
		final View title = bar.rootLayout.findViewById(R.id.tv_title);
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				// The expected title is built from the EPG pair, with the now programme then the
				// next: for titles A and B it is the playing label, ":A ", the next label, ":B |
				// ".
				EpgProgram[] epg = UserUtils.getEpgPrograms(101, bar.programInfo);
				return epg[1] != null && AppRun.texts(title).equals(player.getString(R.string.playing) + ":"
						+ epg[0].title + " " + player.getString(R.string.next_programme) + ":" + epg[1].title + " | ");
			}
		}, 10000);
		// the loading image of the channel is kept for its next start
		assertTrue(new File(GalmevelApplication.dataDir, "cnl_loading_101.png").length() > 0);

		// the volume bar sets the music volume; a headset plugged in puts the saved volume back
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		((SeekBar) bar.rootLayout.findViewById(R.id.seekbar_volume)).setProgress(4);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		player.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		AppRun.advance(100);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// left: the ongoing notification, and a stream that answers now does not start
		NotificationManager nm = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
		// Pausing and stopping the screen posts the ongoing notification under NOTIFY_ME_ID.
		screen.pause().stop();
		assertNotNull(shadowOf(nm).getNotification(MediaActivity.NOTIFY_ME_ID));
		final PlayerController stream = player.shareController.controller;
		notPlaying(stream);
		// A play request while the screen is stopped does not start the stream, and the engine
		// status never reaches 2.
		stream.play(player.channel);
		notPlaying(stream);
		assertFalse(stream.engine.getVideoStatus() == 2);
		// back in front: the notification goes and the channel plays again
		screen.restart().start().resume();
		assertNull(shadowOf(nm).getNotification(MediaActivity.NOTIFY_ME_ID));
		playing(player);
	}

	@Test
	public void controlBarZoomsListsAddsAFavouritePicksAChannelSwitchesQualityAndStops() throws Exception {
		final MediaActivity player = fromGallery(0).get();
		playing(player);
		final ChannelVideoController bar = player.shareController.videoController;
		player.findViewById(R.id.btn_fullscreen).performClick();
		AppRun.advance(100);
		assertEquals(3, player.currentMode);
		// zoom: back to the small player, then full screen again
		bar.rootLayout.findViewById(R.id.btn_zoom).performClick();
		AppRun.advance(100);
		assertEquals(2, player.currentMode);
		// In the smaller mode 2 the bar has no favourite view; it returns after going full screen
		// again.
		assertNull(bar.rootLayout.findViewById(R.id.tv_fav));
		player.findViewById(R.id.btn_fullscreen).performClick();
		AppRun.advance(100);
		ViewGroup levels = (ViewGroup) bar.rootLayout.findViewById(R.id.layout_codestream);
		// News One has two quality levels: the switch and the icon of the other one
		assertEquals(2, levels.getChildCount());

		// favourites first: none yet; the channel is added and listed
		bar.rootLayout.findViewById(R.id.tv_fav).performClick();
		assertTrue(bar.popupWindow.isShowing());
		assertEquals(0, bar.channelList.getAdapter().getCount());
		// The title button adds the playing channel, which then appears first in the list that was
		// empty.
		bar.titleButton.performClick();
		assertNotNull(AppRun.dialogWith(player.getString(R.string.addfav_success)));
		assertEquals(101, ((ChannelInfo) bar.channelList.getAdapter().getItem(0)).id);

		// all channels, from the server's list: City TV is picked and plays
		bar.rootLayout.findViewById(R.id.tv_allchannel).performClick();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return bar.channelList.getAdapter().getCount() > 1;
			}
		}, 10000);
		final ListView list = bar.channelList;
		// City TV's position comes from the live adapter, since the server list's order is not
		// fixed here.
		list.performItemClick(null, position(list, 201), 0);
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				// the player tries again every 300 ms until the engine has released the last stream
				AppRun.advance(300);
				return player.shareController.controller.current.id == 201;
			}
		}, 10000);
		playing(player);
		assertFalse(bar.popupWindow.isShowing());
		assertTrue(player.shareController.controller.current.url.startsWith("http://galmevel.example/live/city-tv-sd.ts"));
		// City TV is no favourite: its add button shows again
		assertEquals(View.VISIBLE, bar.titleButton.getVisibility());

		// its three quality levels, each icon once; the highest one plays its own stream
		assertEquals(4, levels.getChildCount());
		// Tapping the current-level icon reveals the icon of the highest level, whose click
		// switches to the fhd stream.
		bar.streamDmlIcon.performClick();
		assertEquals(View.VISIBLE, bar.streamChaoqingIcon.getVisibility());
		bar.streamChaoqingIcon.performClick();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				AppRun.advance(300);
				return player.shareController.controller.current.url.equals("http://galmevel.example/live/city-tv-fhd.ts");
			}
		}, 10000);
		playing(player);

		// stop closes the player
		bar.rootLayout.findViewById(R.id.tv_stop).performClick();
		notPlaying(player.shareController.controller);
		// Stopping leaves mode 1 with the player layout gone.
		assertEquals(1, player.currentMode);
		assertEquals(View.GONE, player.playerLayout.getVisibility());
	}

	@Test
	public void paidChannelGetsTheBalanceMessageOnceAndPlaysOnlyWhenPaid() throws Exception {
		main = AppRun.launchToMain();
		// from home: the server's 201 becomes its message, one dialog and no player
		final String balance = main.getString(R.string.insufficient_balance);
		main.mainView.openItem(channel(102, 1, "Sports Plus"));
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return AppRun.dialogWith(balance) != null;
			}
		}, 10000);
		// The extra 500 gives a second dialog time to appear before the test checks that only the
		// balance message showed.
		AppRun.advance(500);
		assertNull(AppRun.dialogWith(main.getString(R.string.conn_fail)));
		assertNull(shadowOf(main).peekNextStartedActivity());
		AppRun.dialogWith(balance).dismiss();
		// a request the server does not answer is a failed connection, not the last error again
		StubServer.fail("/api/user");
		main.mainView.openItem(channel(102, 1, "Sports Plus"));
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return AppRun.dialogWith(main.getString(R.string.conn_fail)) != null;
			}
		}, 10000);
		assertNull(AppRun.dialogWith(balance));
		StubServer.reset();

		// in the player opened on its details (as HomeController.play opens it, without a url), play:
		// the url check gets the same answer, and the player gives way to the details
		PlaybackLauncher.launchPlayerActivity(channel(102, 1, "Sports Plus"), main);
		final MediaActivity details = started().get();
		assertEquals(1, details.currentMode);
		details.findViewById(R.id.weibo_play).performClick();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return details.currentMode == 4;
			}
		}, 10000);
		assertEquals(-1, details.shareController.controller.getMode());
		assertEquals(View.GONE, details.playerLayout.getVisibility());

		// paid: the home starts its player with the server's stream
		StubServer.markPaid(UserUtils.userId);
		main.mainView.openItem(channel(102, 1, "Sports Plus"));
		Intent paid = started().get().getIntent();
		assertTrue(paid.getStringExtra("channel_url").startsWith("http://galmevel.example/live/sports-plus-sd.ts?"));
	}

	@Test
	public void streamThatFailsKeepsTheOverlayAndTheHomeStartsTheNextChannel() throws Exception {
		main = AppRun.launchToMain();
		main.mainView.openItem(channel(204, 2, "Old Channel"));
		MediaActivity player = started().get();
		final PlayerController stream = player.shareController.controller;
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				// The failure shows as mode 2 while not playing, with the launcher's shared
				// playing flag cleared so the home screen can start another channel.
				return stream.getMode() == 2 && !stream.isPlaying() && !PlaybackLauncher.playing;
			}
		}, 10000);
		assertTrue(stream.current.url.startsWith("http://galmevel.example/live/old-channel-sd.ts?"));
		assertEquals(View.VISIBLE, overlay(player).getVisibility());
		assertTrue(AppRun.texts(overlay(player)).contains(player.getString(R.string.loading_data)));
		// fromGallery reuses the main screen launched above, and the gallery's first channel must
		// play after the failure.
		playing(fromGallery(0).get());
	}

	@Test
	public void playerScreenRestoredWithoutTheMainScreenShowsTheTimelineAndCloses() throws Exception {
		// as the system starts it again in a new process, with the intent the home screen gave it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class);
		intent.putExtra("media_type", 1);
		intent.putExtra("channel_url", "http://galmevel.example/live/news-one-sd.ts");
		intent.putExtra("channel_name", "News One");
		intent.putExtra("channel_id", 101);
		intent.putExtra("channel_cpid", 1);
		intent.putExtra("channel_type", 1);
		ActivityController<MediaActivity> screen = Robolectric.buildActivity(MediaActivity.class, intent).setup();
		final View timeline = screen.get().findViewById(R.id.weibo_home_list);
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return AppRun.texts(timeline).contains("The news is on");
			}
		}, 10000);
		screen.pause().stop().destroy();
	}

	@Test
	public void loadingOverlayShowsTheChannelImageElseTheAdImageElseThePlaceholder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingController loading = new LoadingController(activity, new RelativeLayout(activity));
		// With no images yet the placeholder drawable shows.
		assertEquals(R.drawable.cache_view, shadowOf(loading.getBackground()).getCreatedFromResId());
		// The ad image is 40 wide and the channel image 30 wide, so the bitmap width tells which
		// file the overlay loaded.
		png(new File(activity.getFilesDir(), "adsvCacheImage.png"), 40);
		SharedPreferences prefs = activity.getSharedPreferences(MainActivity.packageName, 0);
		// The preference holds a file name, which the ad image test places under the activity's
		// files directory.
		prefs.edit().putString("adsvIconLocalPath", "adsvCacheImage.png").commit();
		new File(GalmevelApplication.dataDir).mkdirs();
		png(new File(GalmevelApplication.dataDir, "cnl_loading_101.png"), 30);
		loading.setChannel(channel(101, 1, "News One"));
		assertEquals(30, ((BitmapDrawable) loading.getBackground()).getBitmap().getWidth());
		// a channel without its own image shows the ad image, not the last channel's
		loading.setChannel(channel(201, 2, "City TV"));
		assertEquals(40, ((BitmapDrawable) loading.getBackground()).getBitmap().getWidth());
		prefs.edit().remove("adsvIconLocalPath").commit();
		// With the ad preference removed, the same channel falls back to the placeholder.
		loading.setChannel(channel(201, 2, "City TV"));
		assertEquals(R.drawable.cache_view, shadowOf(loading.getBackground()).getCreatedFromResId());
	}

	/**
	 * Writes a PNG of the given width and height 20; only the width is checked by the test, and
	 * PNG ignores the quality value.
	 */
	private static void png(File file, int width) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
