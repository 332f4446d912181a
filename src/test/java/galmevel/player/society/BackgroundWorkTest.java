/*
 * Drives the whole app through AppRun against the stub server and checks work that runs without a
 * screen of its own. This covers the EpgUpdateManager's periodic refresh and when it stops, the
 * play-URL table kept in memory and in allurl.txt, the application's channel list delivered to a
 * RefreshCallback, and the analytics hits. The clock is moved with AppRun.advance, and results are
 * awaited with AppRun.until, which polls a Condition up to a timeout in milliseconds. exit() makes
 * the system's task list show MainActivity on top before calling onDestroy.
 */
package galmevel.player.society;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.Gallery;

import galmevel.AppRun;
import galmevel.MediaPlay.MediaActivity;
import galmevel.model.ChannelInfo;
import galmevel.stubserver.StubServer;
import galmevel.util.UserUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The work without a screen of its own: EPG refresh, play-URL table, the app's channel list, analytics. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
	@Rule
	public final AppRun.Process process = new AppRun.Process();
	/**
	 * One refresh period, so each advance moves the clock by exactly one tick of the refresh.
	 */
	private static final int FIVE_MINUTES = EpgUpdateManager.EPG_AUTO_REFRESH_INTERVAL;
	private MainActivity main;

	/** Yesterday at the given local time: always long enough before now for a fetch to be due. */
	private static long yesterdayAt(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		// Going back a day first keeps the result in the past whatever the hour now. At 09:00,
		// yesterdayAt(11, 58) still lies about 21 hours back.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/** Waits until the Channel tab's row of News One shows the programme ("": any). */
	private void newsOneShows(final String programme) throws Exception {
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				// A row's text is "News One | 《" followed by the programme, so an empty programme
				// matches any.
				return AppRun.texts(main.cpView.getView()).contains("News One | 《" + programme);
			}
		}, 10000);
	}

	/** Leaves the app as the system does: MainActivity on top of its task is destroyed. */
	private void exit() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(main, MainActivity.class);
		// The shadow ActivityManager reports this task with MainActivity on top. Under that,
		// onDestroy stops the refresh, empties the listeners and sends the session-end hit, as the
		// tests check.
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		main.onDestroy();
	}

	@Test
	public void epgFollowsTheTimeGivenToTheServerEveryFiveMinutes() throws Exception {
		main = AppRun.launchToMain();
		EpgUpdateManager epg = main.app.getEpgManager();
		main.findViewById(R.id.vmain_menu_channel).performClick();
		newsOneShows("");
		// each refresh gives the server the time of the one before, in seconds
		refreshAfter(epg, yesterdayAt(11, 58));
		// A last fetch at 11:58 yields Morning News and one at 12:03 yields Noon Report, so the
		// programme shown follows the time sent, not the clock.
		newsOneShows("Morning News");
		refreshAfter(epg, yesterdayAt(12, 3));
		newsOneShows("Noon Report");
	}

	/** Sets the time of the last fetch, then runs the five minutes to the next one. */
	private static void refreshAfter(final EpgUpdateManager epg, final long last) throws Exception {
		// Writing lastFetchTime directly sets the time the next fetch passes to the server.
		epg.lastFetchTime = last;
		AppRun.advance(FIVE_MINUTES);
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				// Done when the fetch has replaced lastFetchTime and fetching is back to false, so
				// the list check that follows sees finished data.
				return epg.lastFetchTime != last && !epg.fetching;
			}
		}, 10000);
	}

	@Test
	public void epgRefreshStopsWhenNotAskedForAndAtExit() throws Exception {
		main = AppRun.launchToMain();
		EpgUpdateManager epg = main.app.getEpgManager();
		main.findViewById(R.id.vmain_menu_channel).performClick();
		newsOneShows("");
		// nobody asked for twenty minutes: no fetch, and no next one
		epg.lastRequestTime = System.currentTimeMillis() - 4 * FIVE_MINUTES - 1000;
		epg.lastFetchTime = yesterdayAt(19, 1);
		AppRun.advance(FIVE_MINUTES);
		// A short real wait gives a background fetch the chance to start. lastFetchTime unchanged
		// and no pending message 1 show that the tick neither fetched nor rescheduled.
		Thread.sleep(500);
		assertEquals(yesterdayAt(19, 1), epg.lastFetchTime);
		assertFalse(epg.handler.hasMessages(1));
		// a screen asking again restarts it, from the present (time 0)
		final EpgUpdateManager asked = epg;
		// requestEpg returns null when nothing is held yet, so the test waits for epgData to fill.
		assertNull(epg.requestEpg(null));
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return asked.epgData != null && !asked.fetching;
			}
		}, 10000);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The programme follows the present hour: before 6 Night News, before 12 Morning News,
		// before 19 Noon Report, else Evening News. At 14:00 that gives Noon Report.
		newsOneShows(hour < 6 ? "Night News" : hour < 12 ? "Morning News" : hour < 19 ? "Noon Report" : "Evening News");
		// twenty idle minutes again, a moment after that fetch: asking again fetches at once
		epg.lastRequestTime = System.currentTimeMillis() - 4 * FIVE_MINUTES - 1000;
		final JSONObject[] told = new JSONObject[1];
		// This callback is held in listeners until the fetch delivers its JSON; exit later leaves
		// listeners empty.
		assertNull(epg.requestEpg(new EpgCallback() {
			@Override
			public void onEpgUpdated(JSONObject data) {
				told[0] = data;
			}
		}));
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return told[0] != null;
			}
		}, 10000);

		exit();
		assertFalse(epg.handler.hasMessages(1));
		assertTrue(epg.listeners.isEmpty());
		AppRun.advance(FIVE_MINUTES);
		Thread.sleep(500);
		// After exit, lastFetchTime reads 0 and a further period brings no fetch.
		assertEquals(0, epg.lastFetchTime);
	}

	@Test
	public void playUrlTableIsKeptBeforeTheChannelsLoad() throws Exception {
		main = AppRun.launchToMain();
		// message -10 of AllUrlSaveThread, not the 30 s fallback, loaded the first provider's channels
		assertTrue(main.channelsLoaded);
		// The application holds the table, and the same JSON text is written to allurl.txt in the
		// files directory.
		JSONObject table = main.app.getAllUrls();
		// getPlayUrls looks up channel 101 in the table; index 1 of the result is the SD live
		// stream.
		assertEquals("http://galmevel.example/live/news-one-sd.ts", UserUtils.getPlayUrls(101, -1, table)[1]);
		assertEquals(table.toString(), new String(Files.readAllBytes(new File(main.getFilesDir(), "allurl.txt").toPath())));
	}

	@Test
	public void withoutTheTableChannelsLoadAndOnlyOnDemandOnesArePlayable() throws Exception {
		// With /api/user failing, the app has no table, either in memory or as allurl.txt. The
		// Channel tab then lists nothing but Film Archive, whose play URL comes with the channel
		// itself.
		StubServer.fail("/api/user");
		main = AppRun.launchToMain();
		assertNull(main.app.getAllUrls());
		assertFalse(new File(main.getFilesDir(), "allurl.txt").exists());
		main.findViewById(R.id.vmain_menu_channel).performClick();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return AppRun.texts(main.cpView.getView()).equals("Film Archive | ");
			}
		}, 10000);
	}

	@Test
	public void appChannelListArrivesForItsCallback() throws Exception {
		main = AppRun.launchToMain();
		final int[] told = new int[1];
		// A call with a callback returns null and fetches, and the callback fires once. The later
		// call with null returns the list the fetch filled.
		assertNull(main.app.requestList(new RefreshCallback() {
			@Override
			public void onRefresh() {
				told[0]++;
			}
		}));
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return told[0] == 1;
			}
		}, 10000);
		ArrayList<ChannelInfo> all = main.app.requestList(null);
		// Eight channels in all; the last belongs to provider 2.
		assertEquals(8, all.size());
		assertEquals(2, all.get(all.size() - 1).cpId);
	}

	/**
	 * Returns the first recorded hit whose eg and ea match, or null; received() polls it until one
	 * arrives.
	 */
	private static Map<String, String> hit(String group, String action) {
		for (Map<String, String> hit : StubServer.analyticsHits()) {
			if (group.equals(hit.get("eg")) && action.equals(hit.get("ea"))) {
				return hit;
			}
		}
		return null;
	}

	private static void received(final String group, final String action) throws Exception {
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return hit(group, action) != null;
			}
		}, 10000);
	}

	@Test
	public void analyticsSinkReceivesTheDeviceAPlaybackAndTheSessionEnd() throws Exception {
		main = AppRun.launchToMain();
		// The first hit at launch is the device record: tt "u", mid "3", and the session id sid
		// that later hits repeat.
		Map<String, String> device = StubServer.analyticsHits().get(0);
		assertEquals("u", device.get("tt"));
		assertEquals("3", device.get("mid"));

		// a channel of the recommended gallery (referrer 1) plays, then its screen is left
		((Gallery) main.findViewById(R.id.gallery_home)).performItemClick(null, 0, 0);
		// The gallery click prepares the play. The player activity is then built from the intent
		// AppRun.started() gives.
		ActivityController<MediaActivity> player = Robolectric.buildActivity(MediaActivity.class, AppRun.started()).setup();
		received("20", "1");
		Map<String, String> play = hit("20", "1");
		// The play hit, group 20 action 1, carries user 1 and the stream URL with a query string
		// appended.
		assertTrue(play.get("uid").equals("1") && play.get("el").startsWith("http://galmevel.example/live/news-one-sd.ts?"));
		// en is three comma-separated fields: 1, a number, 1.
		assertTrue(play.get("en").matches("1,\\d+,1"));
		assertEquals(device.get("sid"), play.get("sid"));
		// Pausing the player sends action 2 of group 20.
		player.pause();
		received("20", "2");

		exit();
		received("10", "2");
		// The session-end hit, group 10 action 2, carries the app name as its label.
		assertEquals(main.getString(R.string.app_name), hit("10", "2").get("el"));
		// the tracker's page views
		String log = ShadowLog.getLogsForTag("GoogleAnalyticsTracker").toString();
		// Both page views appear in the log: /main screen and /play with the stream URL.
		assertTrue(log.contains("page /main screen") && log.contains("page /play http://galmevel.example/live/news-one-sd.ts"));
	}
}
