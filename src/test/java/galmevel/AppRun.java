/*
 * Drives the app inside Robolectric's single JVM for the job tests. Around each test, Process
 * resets the app's static fields, waits out stray app threads, and starts and stops the stub
 * server. until, started and advance run the main looper so that posts from background threads
 * take effect. launchToMain brings MainActivity to its home gallery, signInBoth fills both sign-in
 * sessions, and texts and dialogWith read visible text for assertions. All helpers are static and
 * meant for the test thread.
 */
package galmevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import galmevel.MediaPlay.ChannelVideoController;
import galmevel.MediaPlay.MediaActivity;
import galmevel.MediaPlay.PlayerController;
import galmevel.MediaPlay.SharePanel;
import galmevel.download.HttpDownloader;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.stubserver.StubServer;
import galmevel.util.PlaybackLauncher;
import galmevel.util.QqSession;
import galmevel.util.SignShareTask;
import galmevel.util.UserUtils;
import galmevel.util.WeiboSession;
import galmevel.viewController.WeiboContentController;
import galmevel.viewController.WeiboWriteController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as its host does, for the job tests: MainActivity to its main screen, and the main looper between
 * short sleeps so that background threads (downloads, server calls) can post back. The tests start and stop
 * galmevel.stubserver.StubServer themselves (@BeforeClass/@AfterClass, reset() in @Before).
 */
public final class AppRun {

	/**
	 * Polled by until between looper runs; an exception it throws ends the wait and fails the
	 * test.
	 */
	public interface Condition {
		boolean met() throws Exception;
	}

	private AppRun() {
	}

	/**
	 * One test's run of the app as a process of its own, for the job tests to hold as a @Rule. On a device a launch
	 * may start a new process; here all test classes share one JVM and sandbox, so a player started, a sign-in or
	 * a busy flag would carry from one test into the next, and so would the work of its threads that posts to the
	 * main looper after the test. Before the test, the statics are put back as a new process has them and the stub
	 * server starts with its data fresh; after it, the downloader threads are stopped, the other threads of the app
	 * are waited for (up to 10 s) and the server stops.
	 */
	public static final class Process extends ExternalResource {
		@Override
		protected void before() throws Exception {
			// The previous test's threads are waited out before the statics are reset, so none of
			// them writes a stale value over the fresh ones.
			endThreads();
			freshStatics();
			StubServer.start();
			// reset after start gives each test the server's initial data.
			StubServer.reset();
		}

		@Override
		protected void after() {
			try {
				// Threads go first so that none is still calling the server when it stops. A
				// failure is rethrown as AssertionError because after() cannot throw checked
				// exceptions.
				endThreads();
				StubServer.stop();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Looked up once when AppRun loads; a missing field fails that load through field's
	 * AssertionError.
	 */
	private static final Field RUNNING = field(HttpDownloader.class, "running");

	private static void endThreads() throws Exception {
		// Ends after two checks in a row, 50 ms apart, find no app thread running, or after 10 s.
		// For example, running, running, quiet, quiet stops at the fourth check, about 200 ms in.
		// Running out of time returns without failing.
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; Thread.sleep(50)) {
			quiet = appRuns() ? 0 : quiet + 1;
		}
	}

	/** Stops the downloader threads, and tells whether another thread runs the app's code (one that waits with no
	 * time limit, as an idle analytics worker, only waits for work). */
	private static boolean appRuns() throws Exception {
		boolean runs = false;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// Downloader threads are stopped here rather than counted: the running flag is
			// cleared, and each thread gets up to 5 s to finish.
			if (thread.getKey() instanceof HttpDownloader) {
				// not stopAll(): its interrupt fails a host lookup under way, and the JVM keeps that failure for 10 s
				RUNNING.setBoolean(thread.getKey(), false);
				thread.getKey().join(5000);
			} else if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() != Thread.State.WAITING) {
				for (StackTraceElement frame : thread.getValue()) {
					// A thread counts if any frame of its stack is in galmevel. but outside the
					// stub server package, whose threads serve the tests rather than belong to the
					// app.
					runs |= frame.getClassName().startsWith("galmevel.")
							&& !frame.getClassName().startsWith("galmevel.stubserver.");
				}
			}
		}
		return runs;
	}

	/**
	 * Puts back the statics that carry state from one test to the next; the private ones go
	 * through set and reflection.
	 */
	private static void freshStatics() throws Exception {
		PlaybackLauncher.playing = PlaybackLauncher.playStarted = PlaybackLauncher.intentSent = PlaybackLauncher.busy = false;
		PlaybackLauncher.currentChannel = null;
		PlaybackLauncher.lastCacheRecord = null;
		PlayerController.sharedCurrent = null;
		MediaActivity.keepPlaying = false;
		MediaActivity.savedVolume = 0;
		ChannelVideoController.currentQuality = -1;
		MainActivity.packageName = "";
		MainActivity.inputEnabled = true;
		GalmevelApplication.shareInProgress = SignShareTask.flag = false;
		UserUtils.selectedLevel = UserUtils.defaultLevel = UserUtils.userId = 0;
		UserUtils.needsReload = false;
		UserUtils.appConfig = null;
		UserUtils.userName = UserUtils.deviceId = null;
		WeiboSession.weiboCount = WeiboSession.followerCount = WeiboSession.fansCount = WeiboSession.screenName = null;
		WeiboSession.accessToken = WeiboSession.accessTokenSecret = WeiboSession.location = null;
		WeiboSession.uid = "0";
		WeiboSession.userId = WeiboSession.userSex = "";
		WeiboSession.headIcon = QqSession.headIcon = null;
		QqSession.screenName = QqSession.openId = QqSession.userId = QqSession.accessToken = null;
		QqSession.accessTokenSecret = QqSession.location = QqSession.userSex = null;
		QqSession.weiboCount = QqSession.fansCount = QqSession.followerCount = null;
		WeiboContentController.longPressed = false;
		WeiboContentController.longPressedComment = null;
		WeiboWriteController.isComment = WeiboWriteController.isCommentReply = WeiboWriteController.isSend = false;
		WeiboWriteController.isRepost = WeiboWriteController.isSendReply = false;
		WeiboWriteController.canWrite = true;
		set(UserUtils.class, "lastUrlLevel", Integer.MIN_VALUE);
		set(GalmevelApplication.class, "listIndex", -1);
		set(SharePanel.class, "inputField", null);
		set(SharePanel.class, "rememberDefaultText", true);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}

	private static Field field(Class<?> type, String name) {
		try {
			// getDeclaredField finds a field only on the class itself, not an inherited one;
			// setAccessible lets a private field be read and written.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/** As the sign-in sets them: alice on Sina, bob on QQ. */
	public static void signInBoth() {
		// Fills each session's fields before calling its saveSession, Sina first, then QQ.
		WeiboSession.uid = "1900000001";
		WeiboSession.accessToken = "sina-token-alice";
		WeiboSession.accessTokenSecret = "sina-secret-alice";
		WeiboSession.userId = "1001";
		WeiboSession.saveSession();
		QqSession.openId = "bob";
		QqSession.accessToken = "qq-token-bob";
		QqSession.accessTokenSecret = "qq-secret-bob";
		QqSession.userId = "2001";
		QqSession.saveSession();
	}

	/** Idles the main looper between short sleeps until the condition holds; fails after timeoutMs. */
	public static void until(Condition condition, long timeoutMs) throws Exception {
		// The condition is checked before each looper run, and the clock only after a failed
		// check, so a condition met at the deadline still passes. A 10000 ms limit fits about 200
		// idle-and-sleep rounds.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One more run lets the work posted by whatever made the condition true finish before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app has sent the intent of the next screen and the request that sent it (PlaybackLauncher's,
	 * on the connection check's thread) is over, and returns that intent. */
	public static Intent started() throws Exception {
		until(new Condition() {
			public boolean met() {
				// All three must hold together: an intent sent while the launcher is still busy or
				// input is still off means its request is not over.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
						&& !PlaybackLauncher.busy && MainActivity.inputEnabled;
			}
		}, 10000);
		// getNextStartedActivity takes the intent off the queue, unlike the peek above, so a
		// second started() waits for the next one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Moves the looper's clock on, running the delayed messages that fall due. */
	public static void advance(long ms) {
		// Unlike until, no real time passes, so background threads get no extra time to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Launches MainActivity with the first-run prompt answered before, and runs it until the main screen shows
	 * the recommended channels. */
	public static MainActivity launchToMain() throws Exception {
		// The preference is committed before the activity is built, so its creation already reads
		// it.
		RuntimeEnvironment.getApplication().getSharedPreferences("galmevel.player.society", 0).edit()
				.putBoolean("showPrompt", false).commit();
		// setup() runs create, start, resume and a visible window; the gallery fills once the
		// channel list comes back, which may take up to 20 s.
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(new Condition() {
			public boolean met() {
				Gallery gallery = (Gallery) activity.findViewById(R.id.gallery_home);
				return gallery != null && gallery.getCount() > 0;
			}
		}, 20000);
		return activity;
	}

	/** The visible texts under a view, each followed by " | ". */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// An invisible or gone view yields nothing, its children included; a visible layout
		// holding "A" and a gone "B" gives "A | ".
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** The showing dialog whose texts hold the given text, or null. */
	public static Dialog dialogWith(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// isShowing is checked too, so a dismissed dialog still in the list of shown ones does
			// not match.
			if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
				return dialog;
			}
		}
		return null;
	}
}
