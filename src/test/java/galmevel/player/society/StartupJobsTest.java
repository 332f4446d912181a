/*
 * Launches MainActivity under Robolectric against the stub server and walks the start-up paths.
 * These are the first-run prompt, the recommended gallery, the update prompt and its three
 * answers, the conn_fail prompts for a failed config or provider list, and the no-network prompt.
 * They also include the help overlay with its bind popup, the background notification and the exit
 * confirmation. Prompts are found by their message text through AppRun.dialogWith and answered by
 * clicking CustomDialog button ids. Preferences under galmevel.player.society skip the first-run
 * prompt or the help. StubServer.override, fail and reset shape what the server returns, and the
 * database is closed after each test.
 */
package galmevel.player.society;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.PopupWindow;

import galmevel.AppRun;
import galmevel.download.HttpDownloader;
import galmevel.model.ChannelInfo;
import galmevel.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

/** The start of the app and its prompts (issues 8 and 9), run against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
	@Rule
	public final AppRun.Process process = new AppRun.Process();

	@After
	public void closeDb() {
		((GalmevelApplication) RuntimeEnvironment.getApplication()).getDbOperator().close();
	}

	private static Gallery gallery(MainActivity activity) {
		return (Gallery) activity.findViewById(R.id.gallery_home);
	}

	/**
	 * Waits up to 20 s for the gallery view to exist and hold at least one item; before the main
	 * screen is shown the view may be absent.
	 */
	private static void galleryFills(final MainActivity activity) throws Exception {
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return gallery(activity) != null && gallery(activity).getCount() > 0;
			}
		}, 20000);
	}

	/**
	 * Polls for a dialog showing the text and then returns it; the wait gives up after 20 s.
	 */
	private static Dialog waitForDialog(final String text) throws Exception {
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return AppRun.dialogWith(text) != null;
			}
		}, 20000);
		return AppRun.dialogWith(text);
	}

	/** Launches MainActivity with the first-run prompt answered before. */
	private static MainActivity launch() {
		// showPrompt false marks the first-run prompt as already answered.
		RuntimeEnvironment.getApplication().getSharedPreferences("galmevel.player.society", 0).edit()
				.putBoolean("showPrompt", false).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The %d takes 0 for an optional update or 1 for a forced one; a forced one turns the third
	 * button into exit.
	 */
	private static final String CONF = "<conf softversion=\"2\" share_timespan=\"30\" version=\"1\" force_update=\"%d\"/>";

	/** Launches with a newer softversion on the server and returns the update prompt's activity. */
	private static MainActivity launchToUpdatePrompt(int forceUpdate) throws Exception {
		StubServer.override("/xml/version.xml", String.format(CONF, forceUpdate));
		MainActivity activity = launch();
		// The update prompt is recognised by its download_message text.
		waitForDialog(activity.getString(R.string.download_message));
		return activity;
	}

	private static void click(MainActivity activity, int text, int button) {
		// The dialog must already be showing, because dialogWith is called once with no wait.
		AppRun.dialogWith(activity.getString(text)).findViewById(button).performClick();
	}

	private static ShadowNotificationManager notifications(MainActivity activity) {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Issue 8's start: the cover, the first-run prompt, the main screen with the recommended channels. */
	@Test
	public void startGoesFromFirstRunPromptToRecommendedChannels() throws Exception {
		// No preferences are set, so the first-run prompt shows and the main menu view does not
		// exist yet.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog prompt = waitForDialog(activity.getString(R.string.prompt_user));
		assertNull(activity.findViewById(R.id.vmain_menu));
		((CheckBox) prompt.findViewById(R.id.checkbox_info)).setChecked(true);
		// The box is checked before ok, and the second launch shows no prompt.
		prompt.findViewById(R.id.two_ok).performClick();
		galleryFills(activity);
		Gallery gallery = gallery(activity);
		// Three recommended channels, News One first.
		assertEquals(3, gallery.getCount());
		assertEquals("News One", ((ChannelInfo) gallery.getItemAtPosition(0)).name);

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		galleryFills(again);
		assertNull(AppRun.dialogWith(activity.getString(R.string.prompt_user)));
	}

	@Test
	public void autoUpdateDownloadsTheApkAndStartsItsInstall() throws Exception {
		// With install_non_market_apps at 1, the download leads straight to the install intent and
		// the settings step is skipped.
		Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				"install_non_market_apps", 1);
		final MainActivity activity = launchToUpdatePrompt(0);
		// three_middle is the download answer.
		AppRun.dialogWith(activity.getString(R.string.download_message)).findViewById(R.id.three_middle).performClick();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				// The download runs in the background, so the test waits for an activity to be
				// started.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		}, 20000);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(activity.getFilesDir(), "galmevel.player.society.apk");
		// The APK is saved in the files directory under the package name and opened through a file
		// URI with the package-archive type.
		assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
		// The saved bytes equal the stub server's APK file byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/data/apk/galmevel.player.society.apk").toPath()),
				Files.readAllBytes(apk.toPath())));
		// The app finishes once the install is started.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updatePromptOtherAnswers() throws Exception {
		// The website: a browser on download_website_url, and the app leaves.
		MainActivity activity = launchToUpdatePrompt(0);
		// three_ok opens the download page in a browser and finishes the app.
		click(activity, R.string.download_message, R.id.three_ok);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://galmevel.example/download.html", browser.getDataString());
		assertTrue(activity.isFinishing());

		// A forced update: the third answer is exit.
		activity = launchToUpdatePrompt(1);
		Dialog prompt = AppRun.dialogWith(activity.getString(R.string.download_message));
		// With force_update 1 the cancel slot reads exit, and clicking it finishes the app.
		assertTrue(AppRun.texts(prompt.findViewById(R.id.three_cancel)).contains(activity.getString(R.string.exit)));
		prompt.findViewById(R.id.three_cancel).performClick();
		assertTrue(activity.isFinishing());

		// Unknown sources off: the settings first, the install when they return.
		Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				"install_non_market_apps", 0);
		activity = launchToUpdatePrompt(0);
		click(activity, R.string.download_message, R.id.three_middle);
		waitForDialog(activity.getString(R.string.update_message));
		// With unknown sources off, update_message comes first. Its ok starts the application
		// settings for a result, and the app stays open meanwhile.
		click(activity, R.string.update_message, R.id.two_ok);
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.settings.APPLICATION_SETTINGS", settings.intent.getAction());
		assertFalse(activity.isFinishing());
		// Returning from settings with result code 0, the value of RESULT_CANCELED, still starts
		// the install and finishes the app.
		shadowOf(activity).receiveResult(settings.intent, 0, null);
		assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
		assertTrue(activity.isFinishing());

		// The APK cannot be had: download_failed, whose only answer leaves.
		StubServer.fail("/apk/galmevel.player.society.apk");
		activity = launchToUpdatePrompt(0);
		click(activity, R.string.download_message, R.id.three_middle);
		waitForDialog(activity.getString(R.string.download_failed_prompt));
		// one_ok is the only button of the download-failed prompt, and it finishes the app.
		click(activity, R.string.download_failed_prompt, R.id.one_ok);
		assertTrue(activity.isFinishing());
	}

	/** The conn_fail prompts: a config that fails twice (-11), a provider list that fails twice (-12). */
	@Test
	public void configFailurePromptsRetriesAndExits() throws Exception {
		// With the config failing, conn_fail shows, and its cancel finishes the app.
		StubServer.fail("/xml/version.xml");
		MainActivity activity = launch();
		waitForDialog(activity.getString(R.string.conn_fail)).findViewById(R.id.two_cancel).performClick();
		assertTrue(activity.isFinishing());

		activity = launch();
		Dialog prompt = waitForDialog(activity.getString(R.string.conn_fail));
		// A config failure prompts before the main screen is shown. After reset, ok retries and
		// the gallery fills.
		assertFalse(activity.mainShown);
		StubServer.reset();
		prompt.findViewById(R.id.two_ok).performClick();
		galleryFills(activity);
	}

	@Test
	public void providerFailurePromptRetriesThroughTheListLoader() throws Exception {
		// A provider-list failure prompts only after the main screen is up.
		StubServer.fail("/xml/cp.xml");
		MainActivity activity = launch();
		Dialog prompt = waitForDialog(activity.getString(R.string.conn_fail));
		assertTrue(activity.mainShown);
		StubServer.reset();
		prompt.findViewById(R.id.two_ok).performClick();
		galleryFills(activity);
		// Twenty seconds after the successful retry, still no conn_fail dialog.
		AppRun.advance(20000);
		assertNull(AppRun.dialogWith(activity.getString(R.string.conn_fail)));
		// the live channels come with their play URLs, so the Channel tab lists them
		activity.findViewById(R.id.vmain_menu_channel).performClick();
		final View channels = activity.findViewById(R.id.cp_list);
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return AppRun.texts(channels).contains("News One");
			}
		}, 10000);
	}

	/** The update put off: the provider list through the list loader, whose silence is a timeout (message 1). */
	@Test
	public void laterWithProvidersTimingOutPromptsAndRetries() throws Exception {
		// The provider list fails and the update is put off through three_cancel.
		StubServer.fail("/xml/cp.xml");
		MainActivity activity = launchToUpdatePrompt(0);
		click(activity, R.string.download_message, R.id.three_cancel);
		// At 19 s there is no prompt. One more second reaches 20 s and conn_fail appears, so the
		// silence counts as a failure at 20 s.
		AppRun.advance(19000);
		String connFail = activity.getString(R.string.conn_fail);
		assertNull(AppRun.dialogWith(connFail));
		AppRun.advance(1000);
		assertNotNull(AppRun.dialogWith(connFail));
		StubServer.reset();
		click(activity, R.string.conn_fail, R.id.two_ok);
		galleryFills(activity);
		// Once the retry succeeds, the conn_fail prompt is gone.
		assertNull(AppRun.dialogWith(connFail));
	}

	@Test
	public void startPromptsExitAndNoNetworkOffersWirelessSettings() throws Exception {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Cancel on the first-run prompt finishes the app.
		click(first, R.string.prompt_user, R.id.two_cancel);
		assertTrue(first.isFinishing());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity activity = controller.get();
		// Clearing the active network after create and before start makes the launch see no
		// connection.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		controller.start().resume();
		// ok opens the wireless settings and leaves a notification with id 1331.
		click(activity, R.string.network_message, R.id.two_ok);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertNotNull(notifications(activity).getNotification(1331));
		// Pausing and resuming shows network_message again, and its cancel finishes the app.
		controller.pause().resume();
		click(activity, R.string.network_message, R.id.two_cancel);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helpOverlayGivesWayToTheBindPopup() throws Exception {
		MainActivity activity = AppRun.launchToMain();
		// On the first launch to main the help overlay is visible. Back hides it and opens the
		// bind popup without leaving the activity.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_help).getVisibility());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, activity.findViewById(R.id.iv_help).getVisibility());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// close dismisses the popup, and the activity keeps running.
		popup.getContentView().findViewById(R.id.close).performClick();
		assertFalse(popup.isShowing());
		assertFalse(activity.isFinishing());

		// Shown once: the next start has no overlay.
		activity = AppRun.launchToMain();
		assertEquals(View.GONE, activity.findViewById(R.id.iv_help).getVisibility());
		// Setting showHelp back to true brings the overlay back for the next launch.
		activity.getSharedPreferences("galmevel.player.society", 0).edit().putBoolean("showHelp", true).commit();

		// A touch does the same; the popup's Sina image opens the sign-in.
		activity = AppRun.launchToMain();
		// A touch anywhere hides the overlay as Back does and opens the same popup.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Clicking v_sinaweibo closes the popup and makes oauthView visible.
		popup.getContentView().findViewById(R.id.v_sinaweibo).performClick();
		assertFalse(popup.isShowing());
		assertTrue(activity.oauthView.isVisible());
	}

	@Test
	public void leavingPostsTheNotificationAndBackAsksBeforeExiting() throws Exception {
		// Both prompts are marked as done, so the launch goes straight to the gallery.
		RuntimeEnvironment.getApplication().getSharedPreferences("galmevel.player.society", 0).edit()
				.putBoolean("showPrompt", false).putBoolean("showHelp", false).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		galleryFills(activity);

		// Stopping posts an ongoing notification with id 1330 whose content intent reopens
		// MainActivity; restarting and resuming removes it.
		controller.pause().stop();
		Notification notification = notifications(activity).getNotification(1330);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		controller.restart().resume();
		assertNull(notifications(activity).getNotification(1330));

		// Back asks exit_or_not. Its cancel closes the dialog without finishing, and the second
		// Back's ok finishes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(activity, R.string.exit_or_not, R.id.two_cancel);
		assertFalse(activity.isFinishing());
		assertNull(AppRun.dialogWith(activity.getString(R.string.exit_or_not)));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(activity, R.string.exit_or_not, R.id.two_ok);
		assertTrue(activity.isFinishing());

		// The teardown, with the device's task list showing this app on top.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(activity, MainActivity.class);
		// With this task on top, destroy tears down fully: the notification is removed, no
		// receivers stay registered and the list loader's thread ends.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		// Taken before destroy so that its thread can still be checked after the teardown.
		HttpDownloader loader = activity.app.getListLoader();
		controller.pause().stop().destroy();
		assertNull(notifications(activity).getNotification(1330));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
		// Waits up to 5 s for the loader's thread to end.
		loader.join(5000);
		assertFalse(loader.isAlive());
	}
}
