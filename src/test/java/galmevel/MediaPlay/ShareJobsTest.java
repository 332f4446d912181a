/*
 * Runs the player's sharing flows under Robolectric against the stub server, each test starting
 * from the home screen that AppRun launches. play() finds a channel in the home gallery and builds
 * the player from the intent it started. It binds a live AudioService first, then polls until the
 * stream plays and programme data is loaded. Tests then click share or sign views and wait for the
 * result dialogs through waitShown, which also closes them. Finally they read what the stub server
 * received through last() and record(). StubServer is shared by every step; fail() and reset()
 * change its answers partway through a test, and static state such as SharePanel.inputField and
 * WeiboSession.accessToken is set directly.
 */
package galmevel.MediaPlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;

import galmevel.AppRun;
import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.stubserver.StubServer;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing from the player, from the home screen on: the radio panel's share dialog and check-in, the video
 * bar's clip share with its picture strip and check-in, the microblog panel's sign button, the login chooser
 * when no one is signed in; then the rules: the 80-character limit, empty text, failure and revoked results,
 * the window of pictures the strip picks, and a share without a strip.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	@Rule
	public final AppRun.Process process = new AppRun.Process();
	/**
	 * Success texts of the two services; waitShown looks for them as substrings of the dialog
	 * text, so one dialog per service must show.
	 */
	private static final String SINA_SHARED = "已分享到新浪微博", QQ_SHARED = "已分享到腾讯微博";
	private final Application app = RuntimeEnvironment.getApplication();

	/** Plays a recommended channel from the home gallery as PlaybackLauncher opens the player, in full screen. */
	private MediaActivity play(MainActivity main, int channelId) throws Exception {
		// The loop does not stop at the first match, so every gallery item whose id equals
		// channelId is clicked.
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery_home);
		for (int i = 0; i < gallery.getCount(); i++)
			if (((ChannelInfo) gallery.getItemAtPosition(i)).id == channelId)
				gallery.performItemClick(null, i, i);
		// Robolectric records the started intent but does not launch it, so the player activity is
		// built from that intent below.
		Intent started = AppRun.started();
		// The service's binder is registered with the shadow application before the player is
		// built, so any bindService to AudioService made by the player gets this instance.
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent()));
		final MediaActivity player = Robolectric.buildActivity(MediaActivity.class, started).setup().get();
		player.handler.sendEmptyMessage(113);
		// Ready means playing with programme data present: the radio panel's epgData when an audio
		// panel exists, else the video bar's programInfo. With a null audioPanel the bar must be
		// non-null or the check throws.
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				PlayerPanel panel = player.shareController.audioPanel;
				ChannelVideoController bar = player.shareController.videoController;
				return player.shareController.controller.isPlaying()
						&& (panel != null ? panel.epgData : bar.programInfo) != null;
			}
		}, 10000);
		return player;
	}

	/** Waits for result dialogs holding each text, then closes them all. */
	private static void waitShown(final String... texts) throws Exception {
		// The buffer lives across polls, so texts from dialogs that show at different moments all
		// count, as long as each was showing at some poll.
		final StringBuilder seen = new StringBuilder();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				for (Dialog d : ShadowDialog.getShownDialogs())
					if (d.isShowing())
						seen.append(AppRun.texts(d.getWindow().getDecorView()));
				for (String t : texts)
					if (seen.indexOf(t) < 0)
						return false;
				return true;
			}
		}, 10000);
		// getShownDialogs also lists dialogs closed earlier; dismissing all of them leaves nothing
		// showing for the next wait in the test.
		for (Dialog d : ShadowDialog.getShownDialogs())
			d.dismiss();
	}

	/** The newest post of a microblog account. */
	private static JSONObject last(String account) throws Exception {
		// The stub keeps posts in arrival order, so the last entry is the newest. An empty list
		// makes getJSONObject(-1) throw JSONException.
		JSONArray posts = StubServer.microblogPosts(account);
		return posts.getJSONObject(posts.length() - 1);
	}

	/** The app server's record of a microblog post. */
	private static JSONObject record(JSONObject post) throws Exception {
		// Links the two servers by comparing the app record's weibo_post_id with the post's id as
		// strings. It returns null when no record matches, and the callers' getString then fails
		// the test with a NullPointerException.
		JSONArray posts = StubServer.appPosts();
		for (int i = 0; i < posts.length(); i++)
			if (posts.getJSONObject(i).getString("weibo_post_id").equals(post.getString("id")))
				return posts.getJSONObject(i);
		return null;
	}

	@Test
	public void radioPanelSharesAndChecksInToBothServices() throws Exception {
		MainActivity main = AppRun.launchToMain();
		AppRun.signInBoth();
		PlayerPanel panel = play(main, 202).shareController.audioPanel;
		panel.controlLayout.findViewById(R.id.tv_share).performClick();
		assertEquals(View.VISIBLE, panel.shareDialog.getVisibility());
		panel.shareEdit.setText("Great show");
		// The counter is text length over the limit: "Great show" has 10 characters, giving 10/80.
		assertEquals("10/80", panel.shareCounter.getText().toString());
		panel.shareDialog.findViewById(R.id.ok).performClick();
		waitShown(SINA_SHARED, QQ_SHARED);
		JSONObject sina = last("alice"), qq = last("bob");
		// Each service gets the typed text plus its own suffix: Sina's names the channel at the
		// end, QQ's puts it in a #tag# first.
		assertTrue(sina.getString("text").matches("Great show Watching .+ on Traffic Radio"));
		assertTrue(qq.getString("text").matches("Great show #Traffic Radio# watching .+"));
		assertEquals("202", record(sina).getString("video_id"));
		assertEquals("1001", record(sina).getString("user_id"));
		assertEquals("202", record(qq).getString("video_id"));
		assertEquals("2001", record(qq).getString("user_id"));

		// the check-in: each service gets its sign text and its own picture from the programme
		panel.controlLayout.findViewById(R.id.tv_sign).performClick();
		waitShown("新浪微博签到成功", "腾讯微博签到成功");
		assertTrue(last("alice").getString("text").startsWith("Checked in at "));
		// The post's pic field is compared with the byte length of the stub's image file, so each
		// service must have received its own file in full.
		assertEquals(new File("stubs/server/data/img/sign.png").length(), last("alice").getLong("pic"));
		assertTrue(last("bob").getString("text").startsWith("#Traffic Radio# checked in at "));
		assertEquals(new File("stubs/server/data/img/sign-qq.png").length(), last("bob").getLong("pic"));
		// Once both check-ins have finished, the shared in-progress flag is cleared.
		assertFalse(GalmevelApplication.shareInProgress);
	}

	@Test
	public void videoBarSharesAClipAndChecksInFromTheBarAndTheMicroblogPanel() throws Exception {
		MainActivity main = AppRun.launchToMain();
		AppRun.signInBoth();
		MediaActivity player = play(main, 101);
		ChannelVideoController bar = player.shareController.videoController;
		final SharePanel share = openShare(bar);
		SharePanel.inputField.setText("Nice clip");
		share.getView().findViewById(R.id.ok).performClick();
		waitShown(SINA_SHARED, QQ_SHARED);
		// OK on the strip as it opens picks the newest frames, as many as the share time span holds
		JSONArray frames = StubServer.clips().getJSONObject(0).getJSONArray("frames");
		// Thirty frames with images[59] as the last means the window is images[30] through
		// images[59], the newest end of a strip of at least 60.
		assertEquals(30, frames.length());
		assertEquals(share.shareInfo.images[59], frames.getLong(29));
		String clip = "http://galmevel.example/micro/1.mp4";
		// The clip URL follows the channel suffix directly, with no space between them.
		assertTrue(last("alice").getString("text").matches("Nice clip Watching .+ on News One" + clip));
		assertEquals(clip, last("bob").getString("url"));
		assertEquals("1", record(last("bob")).getString("micro_vid"));
		assertEquals("101", record(last("alice")).getString("video_id"));

		// check-in from the bar: the sign picture goes to Sina, a clip of the stream to both
		bar.rootLayout.findViewById(R.id.tv_sign).performClick();
		waitShown("新浪微博签到成功", "腾讯微博签到成功");
		assertTrue(last("alice").has("pic"));
		assertEquals("http://galmevel.example/micro/2.mp4", last("bob").getString("url"));

		// the microblog panel's sign button: a new clip makes Sina's text new, QQ's repeats
		player.setState(2);
		player.weiboController.getRootView().findViewById(R.id.btn_sign).performClick();
		waitShown("新浪微博签到成功", "您已在腾讯微博签到过了");
		assertTrue(last("alice").getString("text").endsWith("/micro/3.mp4"));
	}

	@Test
	public void withNoAccountTheChooserSignsInThenTheShareGoesToThatService() throws Exception {
		MainActivity main = AppRun.launchToMain();
		MediaActivity player = play(main, 202);
		PlayerPanel panel = player.shareController.audioPanel;
		panel.controlLayout.findViewById(R.id.tv_share).performClick();
		assertEquals(View.GONE, panel.shareDialog.getVisibility());
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.loginlist)).performItemClick(null, 0, 0);
		WebView web = webIn(player.getWindow().getDecorView());
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.startsWith(GalmevelApplication.weiboLoginUrl + "?usertype=3"));
		// the sign-in page redirects to the callback with alice's tokens
		HttpURLConnection c = (HttpURLConnection) new URL(page + "&user=alice").openConnection();
		c.setInstanceFollowRedirects(false);
		web.getWebViewClient().onPageStarted(web, c.getHeaderField("Location"), null);
		final PlayerPanel shown = panel;
		// After sign-in the panel opens the share dialog by itself; the test only waits for it.
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return shown.shareDialog.getVisibility() == View.VISIBLE;
			}
		}, 10000);
		panel.shareEdit.setText("Signed in to share");
		panel.shareDialog.findViewById(R.id.ok).performClick();
		waitShown(SINA_SHARED);
		assertTrue(last("alice").getString("text").startsWith("Signed in to share "));
		// Only Sina was signed in through the chooser, so the QQ account has no posts.
		assertEquals(0, StubServer.microblogPosts("bob").length());
	}

	/**
	 * Searches the view tree depth first and returns the first WebView in child order, or null if
	 * there is none. On a hit it searches that child again to return the result.
	 */
	private static WebView webIn(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (webIn(((ViewGroup) view).getChildAt(i)) != null)
				return webIn(((ViewGroup) view).getChildAt(i));
		return null;
	}

	@Test
	public void shareDialogLimitsEmptyTextFailuresAndARevokedSignIn() throws Exception {
		MainActivity main = AppRun.launchToMain();
		AppRun.signInBoth();
		PlayerPanel panel = play(main, 202).shareController.audioPanel;
		panel.controlLayout.findViewById(R.id.tv_share).performClick();
		// typing past 80 characters drops what is typed
		String eighty = String.format("%080d", 0);
		panel.shareEdit.setText(eighty);
		panel.shareEdit.setSelection(80);
		// The insert at position 80 would be the 81st character; the field drops it, so the text
		// and the counter stay at 80.
		panel.shareEdit.getText().insert(80, "x");
		assertEquals(eighty, panel.shareEdit.getText().toString());
		assertEquals("80/80", panel.shareCounter.getText().toString());
		// empty text is refused and stays in the dialog
		panel.shareEdit.setText("");
		panel.shareDialog.findViewById(R.id.ok).performClick();
		// waitShown dismisses the refusal dialog, and the share dialog is still open afterwards.
		waitShown("分享内容不能为空");
		assertEquals(View.VISIBLE, panel.shareDialog.getVisibility());
		// the app server failing to record the post turns both shares into failures
		StubServer.fail("/api/blog");
		panel.shareEdit.setText("Not recorded");
		panel.shareDialog.findViewById(R.id.ok).performClick();
		waitShown("分享到新浪微博失败", "分享到腾讯微博失败");
		// a revoked Sina sign-in says so and ends the Sina session; QQ still shares
		StubServer.reset();
		// The stub server treats this token as revoked; reset() above first cleared the /api/blog
		// failure.
		WeiboSession.accessToken = "revoked";
		panel.controlLayout.findViewById(R.id.tv_share).performClick();
		panel.shareEdit.setText("After revoking");
		panel.shareDialog.findViewById(R.id.ok).performClick();
		waitShown("微博授权已失效，请重新登录后分享", QQ_SHARED);
		assertFalse(WeiboSession.isLoggedIn());
		assertTrue(QqSession.isLoggedIn());
	}

	@Test
	public void stripWindowFollowsTheScrollAndWithoutAStripTheTextGoesAlone() throws Exception {
		MainActivity main = AppRun.launchToMain();
		AppRun.signInBoth();
		ChannelVideoController bar = play(main, 101).shareController.videoController;
		SharePanel share = openShare(bar);
		// the clip text is limited to 80 characters as well
		SharePanel.inputField.setText(String.format("%090d", 0));
		assertEquals("80/80", share.countText.getText().toString());
		// dragging the strip right by two frames moves the window to older frames
		drag(share.slider, 2 * share.shareInfo.imageLen);
		int page = share.slider.getCurrentPage();
		assertTrue(page > 0);
		SharePanel.inputField.setText("Older frames");
		share.getView().findViewById(R.id.ok).performClick();
		waitShown(SINA_SHARED, QQ_SHARED);
		JSONArray frames = StubServer.clips().getJSONObject(0).getJSONArray("frames");
		// A page offset p moves the 30-frame window p frames older: with p = 2 it runs from
		// images[28] to images[57] instead of images[30] to images[59].
		assertEquals(share.shareInfo.images[59 - page], frames.getLong(29));
		assertEquals(share.shareInfo.images[30 - page], frames.getLong(0));

		// the channel's strip cannot be had: the text is shared alone, with no clip
		StubServer.reset();
		StubServer.fail("/img/share.png");
		share = openShare(bar);
		// Even with the strip image failing, the slider shows, so openShare returns; the progress
		// bar stays hidden.
		assertEquals(View.INVISIBLE, share.getView().findViewById(R.id.share_ctl_coord_progress_bar).getVisibility());
		SharePanel.inputField.setText("Text alone");
		share.getView().findViewById(R.id.ok).performClick();
		waitShown(SINA_SHARED, QQ_SHARED);
		assertEquals(0, StubServer.clips().length());
		assertTrue(last("alice").getString("text").matches("Text alone Watching .+ on News One"));
		assertFalse(last("bob").has("url"));
	}

	/** The share text of the bar opens the share panel, which waits for the channel's picture strip. */
	private static SharePanel openShare(ChannelVideoController bar) throws Exception {
		bar.rootLayout.findViewById(R.id.tv_share).performClick();
		final SharePanel share = bar.sharePanel;
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return share.slider.getVisibility() == View.VISIBLE;
			}
		}, 10000);
		return share;
	}

	/**
	 * Sends down, move and up events at y = 10, starting at x = 100, 500 and 1000 after one start
	 * time; a positive dx drags to the right by dx pixels.
	 */
	private static void drag(View view, int dx) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
	}
}
