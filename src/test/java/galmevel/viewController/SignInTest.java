/*
 * Exercises sign-in through OAuthView and through the player's login dialog against StubServer,
 * then the account page built from the new session. signIn replays the WebViewClient callbacks for
 * the last loaded url. It then fires a start event for the Location that StubServer answers when a
 * user is appended. The app handles that callback url: it fills the static WeiboSession or
 * QqSession fields, writes a head image file and registers an app user, which waitGone and
 * waitAppUser poll for. Because the static fields outlive a launch, loggedOut resets them to show
 * what a restart restores from storage.
 */
package galmevel.viewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import galmevel.AppRun;
import galmevel.MediaPlay.MediaActivity;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.stubserver.StubServer;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;
import galmevel.weibo2.SinaWeiboApi;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-in to the two microblogs through the stub's sign-in page from the bind popup, the Account tiles and the
 * player's login chooser; SMS sign-up; the account page with refresh and logout. Robolectric's WebView loads
 * nothing, so the test plays its part: it fetches the page the WebView was given and hands the redirect to the
 * callback to the app's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Rule
	public final AppRun.Process process = new AppRun.Process();
	/**
	 * Path of the SMS sign-up number request; smsSignUpCloseRetryAndComposer fails it and then
	 * overrides it.
	 */
	private static final String SMS_PATH = "/interface/f/ttt/v3/getwmsmsnum.php";
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void fresh() throws Exception {
		// Turns showHelp off before every test. Only qqFromTheBindPopup turns it back on; there,
		// BACK then brings up the popup with the sign-in tiles.
		context.getSharedPreferences("galmevel.player.society", 0).edit().putBoolean("showHelp", false).commit();
	}

	/** The sessions as a new process has them. */
	private static void loggedOut() {
		WeiboSession.uid = "0";
		WeiboSession.accessToken = null;
		WeiboSession.screenName = null;
		WeiboSession.headIcon = null;
		QqSession.accessToken = null;
		QqSession.accessTokenSecret = null;
		QqSession.screenName = null;
	}

	/** The page loads, the user picks an account on it, and its redirect to the callback starts loading. */
	static void signIn(WebView web, String user) throws Exception {
		// The url the app last asked the WebView to load is the sign-in page.
		String page = shadowOf(web).getLastLoadedUrl();
		web.getWebViewClient().onPageStarted(web, page, null);
		web.getWebViewClient().onPageFinished(web, page);
		// The WebView must be VISIBLE once its page has finished.
		assertEquals(View.VISIBLE, web.getVisibility());
		// Appending &user= assumes the page url already has a query. The Location that comes back
		// is handed to onPageStarted as the next page.
		web.getWebViewClient().onPageStarted(web, redirect(page + "&user=" + user), null);
	}

	static String redirect(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read; any other
		// status fails the test.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String location = c.getHeaderField("Location");
		c.disconnect();
		return location;
	}

	/**
	 * Opens the Account tab first because the tiles are there. The visible overlay afterwards
	 * shows that the tile opened OAuthView.
	 */
	static OAuthView openFromTile(MainActivity activity, int tile) {
		activity.findViewById(R.id.vmain_menu_account).performClick();
		activity.findViewById(tile).performClick();
		assertEquals(View.VISIBLE, activity.oauthView.overlayLayout.getVisibility());
		return activity.oauthView;
	}

	/**
	 * oauthView becomes null once the login overlay closes; this holds after success, refusal,
	 * BACK and cancel alike.
	 */
	static void waitGone(final MainActivity activity) throws Exception {
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return activity.oauthView == null;
			}
		}, 10000);
	}

	/**
	 * StubServer.appUser stays null until the app has registered that user id.
	 */
	static void waitAppUser(final String userId) throws Exception {
		AppRun.until(new AppRun.Condition() {
			public boolean met() throws Exception {
				return StubServer.appUser(userId) != null;
			}
		}, 10000);
	}

	static int resId(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Searches the view tree depth-first for the first WebView. Null means none is left, which is
	 * how the player test sees its sign-in page closed.
	 */
	static WebView webIn(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView web = webIn(((ViewGroup) view).getChildAt(i));
				if (web != null) {
					return web;
				}
			}
		}
		return null;
	}

	@Test
	public void sinaFromTheAccountTileIsKeptForTheNextStart() throws Exception {
		MainActivity activity = AppRun.launchToMain();
		OAuthView view = openFromTile(activity, R.id.v_bg_sinaweibo);
		// The Sina tile loads the login url with usertype=3 and the callback url; the QQ paths use
		// usertype=4.
		assertEquals(GalmevelApplication.weiboLoginUrl + "?usertype=3&callback=" + GalmevelApplication.weiboLoginCallbackUrl,
				shadowOf(view.webView).getLastLoadedUrl());
		// The SMS register button shows on the Sina overlay and is GONE on the QQ one.
		assertEquals(View.VISIBLE, view.overlayLayout.findViewById(R.id.oauthregister).getVisibility());
		signIn(view.webView, "alice");
		waitGone(activity);
		// After a successful sign-in the overlay is detached from its parent.
		assertNull(view.overlayLayout.getParent());
		assertEquals("1900000001", WeiboSession.uid);
		assertEquals("1001", WeiboSession.userId);
		assertTrue(new File(context.getFilesDir(), "sinaweibo_head.png").length() > 0);
		// The userId from the callback becomes the app user that StubServer stores.
		waitAppUser("1001");
		assertEquals("Alice", StubServer.appUser("1001").getString("nick"));
		assertEquals(View.VISIBLE, activity.accountView.getView().getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.v_sinaweibo).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.v_qqweibo).getVisibility());
		assertEquals(R.drawable.selector_tab_account_login, resId(activity.findViewById(R.id.vmain_menu_account_img)));

		// Clears the in-memory sessions and launches again. The fields checked next can only come
		// from what the first launch stored.
		loggedOut();
		final MainActivity next = AppRun.launchToMain();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return WeiboSession.isLoggedIn();
			}
		}, 5000);
		assertEquals("Alice", WeiboSession.screenName);
		assertEquals("sina-token-alice", WeiboSession.accessToken);
		assertNotNull(WeiboSession.headIcon);
		assertEquals(R.drawable.selector_tab_account_login, resId(next.findViewById(R.id.vmain_menu_account_img)));
	}

	@Test
	public void qqFromTheBindPopup() throws Exception {
		context.getSharedPreferences("galmevel.player.society", 0).edit().putBoolean("showHelp", true).commit();
		MainActivity activity = AppRun.launchToMain();
		// With showHelp true, BACK on the main screen brings up a popup window; its QQ tile starts
		// the sign-in.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.v_qqweibo).performClick();
		OAuthView view = activity.oauthView;
		assertTrue(shadowOf(view.webView).getLastLoadedUrl().startsWith(GalmevelApplication.weiboLoginUrl + "?usertype=4&"));
		assertEquals(View.GONE, view.overlayLayout.findViewById(R.id.oauthregister).getVisibility());
		signIn(view.webView, "bob");
		waitGone(activity);
		assertTrue(QqSession.isLoggedIn());
		// openId holds the user name that signIn appended, and userId holds 2001.
		assertEquals("bob", QqSession.openId);
		assertEquals("2001", QqSession.userId);
		assertTrue(new File(context.getFilesDir(), "qqweibo_head.png").length() > 0);
		waitAppUser("2001");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.vmain_content).getVisibility());
		assertEquals(R.drawable.selector_tab_account_login, resId(activity.findViewById(R.id.vmain_menu_account_img)));

		// the Account tab redraws its tiles; the QQ one's page draws the profile the QQ service sent
		activity.findViewById(R.id.vmain_menu_account).performClick();
		// advance(0) runs what the tab click posted, without moving the clock.
		AppRun.advance(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.v_qqweibo).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.v_sinaweibo).getVisibility());
		activity.findViewById(R.id.v_bg_qqweibo).performClick();
		// The page's texts begin with the profile's name and city.
		assertTrue(AppRun.texts(activity.accountView.weiboManager.getView()).startsWith("Bob | Guangzhou | "));
		assertEquals(R.drawable.icon_male, resId(activity.findViewById(R.id.vuserinfo_sex)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.vuserinfo_sex).getVisibility());
	}

	@Test
	public void thePlayersLoginChooserSignsIn() throws Exception {
		((GalmevelApplication) RuntimeEnvironment.getApplication()).initListLoader();
		Intent intent = new Intent(context, MediaActivity.class);
		// The extras describe channel 101 with urlStates "1" and cp id 1.
		intent.putExtra("media_type", 2);
		intent.putExtra("play_mode", 1);
		intent.putExtra("channel_url", "http://galmevel.example/live/news-one-sd.ts?&count=1");
		intent.putExtra("channel_name", "News One");
		intent.putExtra("channel_id", 101);
		intent.putExtra("channel_type", 1);
		intent.putExtra("channel_urlstates", "1");
		intent.putExtra("channel_cpid", 1);
		final MediaActivity player = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
		// BACK reaches the sign-in page opened in the player and leaves it
		player.findViewById(R.id.btn_sign).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.loginlist)).performItemClick(null, 1, 0);
		assertTrue(shadowOf(webIn(player.getWindow().getDecorView())).getLastLoadedUrl().contains("usertype=4"));
		// BACK removes the page from the player's window and leaves the player running.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(webIn(player.getWindow().getDecorView()));
		assertFalse(player.isFinishing());

		player.findViewById(R.id.btn_sign).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.loginlist)).performItemClick(null, 0, 0);
		WebView web = webIn(player.getWindow().getDecorView());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("usertype=3"));
		signIn(web, "carol");
		// The page leaves the decor view once the sign-in completes.
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return webIn(player.getWindow().getDecorView()) == null;
			}
		}, 10000);
		assertEquals("1900000002", WeiboSession.uid);
		assertEquals("Carol", WeiboSession.screenName);
	}

	@Test
	public void backStepsBackThenLeavesAndCancelLeaves() throws Exception {
		MainActivity activity = AppRun.launchToMain();
		OAuthView view = openFromTile(activity, R.id.v_bg_sinaweibo);
		String page = shadowOf(view.webView).getLastLoadedUrl();
		view.webView.getWebViewClient().onPageFinished(view.webView, page);
		// While the WebView can go back, BACK makes one goBack call and keeps the overlay. Once it
		// cannot, the next BACK closes the overlay.
		shadowOf(view.webView).setCanGoBack(true);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(view.webView).getGoBackInvocations());
		assertTrue(view.isVisible());
		shadowOf(view.webView).setCanGoBack(false);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Closing by BACK clears oauthView, detaches the overlay and leaves no session.
		assertNull(activity.oauthView);
		assertNull(view.overlayLayout.getParent());
		assertEquals(View.VISIBLE, activity.accountView.getView().getVisibility());
		assertFalse(WeiboSession.isLoggedIn());

		view = openFromTile(activity, R.id.v_bg_qqweibo);
		// The cancel button on the QQ overlay closes it the same way.
		view.overlayLayout.findViewById(R.id.oauthcancel).performClick();
		assertNull(activity.oauthView);
		assertNull(view.overlayLayout.getParent());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.v_bg_qqweibo).getVisibility());
		assertFalse(QqSession.isLoggedIn());
	}

	@Test
	public void smsSignUpCloseRetryAndComposer() throws Exception {
		final MainActivity activity = AppRun.launchToMain();
		OAuthView view = openFromTile(activity, R.id.v_bg_sinaweibo);
		// The SMS endpoint fails, so OK in the confirm dialog leads to the registerfailed dialog.
		StubServer.fail(SMS_PATH);
		view.overlayLayout.findViewById(R.id.oauthregister).performClick();
		AppRun.dialogWith(context.getString(R.string.sina_register_through_sms_content)).findViewById(R.id.two_ok)
				.performClick();
		final String failed = context.getString(R.string.registerfailed);
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return AppRun.dialogWith(failed) != null;
			}
		}, 10000);
		// Cancel dismisses the failure dialog and starts no SMS composer.
		AppRun.dialogWith(failed).findViewById(R.id.two_cancel).performClick();
		assertNull(AppRun.dialogWith(failed));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// an error reply without a number offers the retry as well
		StubServer.override(SMS_PATH, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><sms><error>busy</error></sms>");
		view.overlayLayout.findViewById(R.id.oauthregister).performClick();
		AppRun.dialogWith(context.getString(R.string.sina_register_through_sms_content)).findViewById(R.id.two_ok)
				.performClick();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return AppRun.dialogWith(failed) != null;
			}
		}, 10000);
		// The stub is reset before OK, so the retry receives the normal reply that carries the
		// number.
		StubServer.reset();
		AppRun.dialogWith(failed).findViewById(R.id.two_ok).performClick();
		final Intent[] sms = new Intent[1];
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				sms[0] = shadowOf(activity).getNextStartedActivity();
				return sms[0] != null;
			}
		}, 10000);
		assertEquals(Intent.ACTION_SENDTO, sms[0].getAction());
		// The composer is started with ACTION_SENDTO to the number the reply gave, with the
		// weibo_sina string as the body.
		assertEquals("smsto:10690000000", sms[0].getDataString());
		assertEquals(context.getString(R.string.weibo_sina), sms[0].getStringExtra("sms_body"));
	}

	@Test
	public void accountPageRefreshesAndLogsOut() throws Exception {
		final MainActivity activity = AppRun.launchToMain();
		signIn(openFromTile(activity, R.id.v_bg_sinaweibo).webView, "alice");
		waitGone(activity);
		activity.findViewById(R.id.v_bg_sinaweibo).performClick();
		View page = activity.accountView.weiboManager.getView();
		assertEquals(View.VISIBLE, page.getVisibility());
		// The third field is the follow count; after the refresh it reads 1, like tvFollow_count.
		assertTrue(AppRun.texts(page).startsWith("Alice | Beijing | 0 | "));
		// The profile's sex picks icon_female here, and icon_male for the QQ profile.
		assertEquals(R.drawable.icon_female, resId(activity.findViewById(R.id.vuserinfo_sex)));
		assertNotNull(((ImageView) activity.findViewById(R.id.vuserinfo_headpic)).getDrawable());

		// alice follows carol elsewhere; refresh shows one followed and still no fans
		SinaWeiboApi api = new SinaWeiboApi();
		api.setOAuthToken("sina-token-alice", "sina-secret-alice");
		api.followUser("1900000002");
		// The refresh runs in the background, so the test polls until tvFollow_count reads 1.
		activity.findViewById(R.id.refresh_userinfo).performClick();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return "1".equals(((TextView) activity.findViewById(R.id.tvFollow_count)).getText().toString());
			}
		}, 10000);
		assertEquals("0", ((TextView) activity.findViewById(R.id.tvFans_count)).getText().toString());
		// The logout button is enabled again once the refresh has ended.
		assertTrue(activity.findViewById(R.id.vuserinfo_logout).isEnabled());

		// a refresh that fails (no network) keeps the page as it was and ends the loading
		StubServer.stop();
		activity.findViewById(R.id.refresh_userinfo).performClick();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return activity.findViewById(R.id.vuserinfo_logout).isEnabled();
			}
		}, 10000);
		assertEquals(View.GONE, activity.findViewById(R.id.vprogressbar).getVisibility());
		assertTrue(AppRun.texts(page).startsWith("Alice | Beijing | 1 | "));
		StubServer.start();

		activity.findViewById(R.id.vuserinfo_logout).performClick();
		// Logout asks first; OK clears the session and, within 5 s, makes the Sina tile INVISIBLE.
		Dialog ask = AppRun.dialogWith(context.getString(R.string.login_out));
		ask.findViewById(R.id.two_ok).performClick();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return activity.findViewById(R.id.v_sinaweibo).getVisibility() == View.INVISIBLE;
			}
		}, 5000);
		assertFalse(ask.isShowing());
		assertFalse(WeiboSession.isLoggedIn());
		assertEquals(View.GONE, page.getVisibility());
		// The account icon returns to the logged-out selector.
		assertEquals(R.drawable.selector_tab_account, resId(activity.findViewById(R.id.vmain_menu_account_img)));
	}

	@Test
	public void aRefusedSignInEndsTheLogin() throws Exception {
		MainActivity activity = AppRun.launchToMain();
		OAuthView view = openFromTile(activity, R.id.v_bg_qqweibo);
		WebView web = view.webView;
		web.getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// an approval page: the WebView gives way to the spinner until the callback comes
		web.getWebViewClient().onPageStarted(web, "http://galmevel.example/login?oauth_verifier=1", null);
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, view.overlayLayout.findViewById(R.id.oauthProgressBar).getVisibility());
		// The callback carries a token StubServer refuses. The login ends with the authorFailed
		// dialog, no QQ session and no app user 2001.
		web.getWebViewClient().onPageStarted(web, GalmevelApplication.weiboLoginCallbackUrl
				+ "?user_id=2001&user_type=4&third_id=bob&oauth_token=stale&oauth_token_secret=x", null);
		waitGone(activity);
		assertFalse(QqSession.isLoggedIn());
		assertNotNull(AppRun.dialogWith(context.getString(R.string.authorFailed)));
		assertEquals(View.VISIBLE, activity.accountView.getView().getVisibility());
		assertNull(StubServer.appUser("2001"));
	}
}
