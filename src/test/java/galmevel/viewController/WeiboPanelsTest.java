/*
 * Drives the player app under Robolectric from MainActivity into MediaActivity. It checks the
 * microblog panels both on screen and in what the stub servers recorded. Each test runs under the
 * AppRun.Process rule, starts on the main screen signed in to both services, and clears both
 * sessions afterwards. openNewsOne or open must build the media activity before timeline, panel,
 * openPost, send or commentMenu can read its views. Waits poll AppRun.texts of a view through
 * AppRun.until with a limit in milliseconds, and appPost reads the app server's posts back by
 * their content.
 */
package galmevel.viewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import galmevel.AppRun;
import galmevel.MediaPlay.MediaActivity;
import galmevel.custom.linearlayout.ListLayout;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.stubserver.StubServer;
import galmevel.util.QqSession;
import galmevel.util.ServerApi;
import galmevel.util.WeiboSession;
import galmevel.weibo2.SinaWeiboApi;
import galmevel.weibo2.TencentWeibo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The microblog panels of the player screen, signed in as alice on Sina and bob on QQ: a channel's timeline, my
 * posts, a post with its comments and votes, the comment menu, another user's profile and the write panel.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboPanelsTest {
	@Rule
	public final AppRun.Process process = new AppRun.Process();
	/**
	 * Set in reset and used by signOut as the context for clearing both sessions.
	 */
	private MainActivity main;
	/**
	 * Null until open() builds the media activity; every helper that finds views through it
	 * assumes that has happened.
	 */
	private MediaActivity media;

	@Before
	public void reset() throws Exception {
		main = AppRun.launchToMain();
		AppRun.signInBoth();
	}

	@After
	public void signOut() {
		WeiboSession.clearSession(main);
		QqSession.clearSession(main);
	}

	/** News One from the Channel tab: its play button opens the microblog view, a row tap the player. */
	private void openNewsOne(boolean player) throws Exception {
		main.findViewById(R.id.vmain_menu_channel).performClick();
		final ListView channels = (ListView) main.findViewById(R.id.cp_list);
		until(channels, "News One");
		// Child 0 is taken as the News One row: the wait only proves the text is somewhere among
		// the laid-out rows.
		View row = channels.getChildAt(0);
		if (player) {
			channels.performItemClick(row, 0, 0);
		} else {
			row.findViewById(R.id.imageView_Play).performClick();
		}
		open();
	}

	private void open() throws Exception {
		// setup() takes the activity through create, start and resume, so its views can be looked
		// up as soon as it returns; its intent comes from AppRun.started().
		media = Robolectric.buildActivity(MediaActivity.class, AppRun.started()).setup().get();
	}

	/**
	 * Polls with a 15000 ms limit; contains matches any substring of the view's joined texts, so a
	 * short text such as "Carol" is met by any row that mentions it.
	 */
	private static void until(final View view, final String text) throws Exception {
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return AppRun.texts(view).contains(text);
			}
		}, 15000);
	}

	private ListView timeline() {
		return (ListView) media.findViewById(R.id.weibo_home_list);
	}

	/**
	 * Returns the parent of the view with that id, the container whose visibility the tests read;
	 * an id not in the activity makes findViewById return null and this line throw.
	 */
	private View panel(int id) {
		return (View) media.findViewById(id).getParent();
	}

	/** Taps the timeline row that holds the text and waits for its comments to load. */
	private View openPost(String text) throws Exception {
		ListView list = timeline();
		until(list, text);
		// Only laid-out rows are searched, and the loop does not stop at the first match, so every
		// visible row holding the text is tapped; the position passed is the child index, which
		// equals the list position only while the list is scrolled to the top.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRun.texts(list.getChildAt(i)).contains(text)) {
				list.performItemClick(list.getChildAt(i), i, 0);
			}
		}
		// The panel counts as open only once it is visible and progress() is false, with a 10000
		// ms limit.
		final View post = panel(R.id.scrollview_weibocontentview);
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return post.getVisibility() == View.VISIBLE && !progress();
			}
		}, 10000);
		return post;
	}

	private boolean progress() {
		ViewGroup content = (ViewGroup) media.findViewById(R.id.weibocontroller_content);
		// The last child of weibocontroller_content is taken as the progress view, so this check
		// depends on that child order.
		return content.getChildAt(content.getChildCount() - 1).getVisibility() == View.VISIBLE;
	}

	/** Types the text into the write panel, sends it and waits for the toast. */
	private void send(String text, final String toast) throws Exception {
		((EditText) media.findViewById(R.id.edit_view)).setText(text);
		// setText above replaces whatever the panel had prefilled, so callers pass the whole text;
		// the repost test reads the prefilled text and passes it back.
		media.findViewById(R.id.write_send).performClick();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				// showedToast is true for any toast with that text shown so far in the test, so a
				// toast left by an earlier send also ends the wait.
				return ShadowToast.showedToast(toast);
			}
		}, 15000);
	}

	/** Long-presses a comment row and picks an item of the menu it opens. */
	private void commentMenu(int row, String item) throws Exception {
		ListLayout comments = (ListLayout) media.findViewById(R.id.weibo_content_comment_list);
		// The 100 ms advance lets the menu opened by the long press show before AppRun.dialogWith
		// looks for a dialog holding the item.
		comments.getChildAt(row).performLongClick();
		AppRun.advance(100);
		ListView items = ((AlertDialog) AppRun.dialogWith(item)).getListView();
		for (int i = 0; i < items.getChildCount(); i++) {
			// startsWith rather than equals, because texts ends each text with the " | " separator
			// seen in the assertions below.
			if (AppRun.texts(items.getChildAt(i)).startsWith(item)) {
				items.performItemClick(items.getChildAt(i), i, i);
			}
		}
		// The second advance lets the chosen item's work run before the caller checks the screen.
		AppRun.advance(100);
	}

	private JSONObject appPost(String text) throws Exception {
		// Returns the first post whose content equals the text exactly, or null when none does,
		// which the last test relies on.
		JSONArray posts = StubServer.appPosts();
		for (int i = 0; i < posts.length(); i++) {
			if (posts.getJSONObject(i).getString("content").equals(text)) {
				return posts.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void channelTimelineMergesServerPostsWithSearchResultsAndRefreshes() throws Exception {
		openNewsOne(false);
		final ListView list = timeline();
		// carol's post recorded for News One, and dave's QQ post found by the channel's keyword "news"
		until(list, "Dave");
		// Since texts ends each text with " | ", "Carol | " matches the author name as a whole
		// text, not part of a sentence.
		assertTrue(AppRun.texts(list).contains("Carol | "));
		// getCount counts every row of the adapter, laid out or not: exactly the one recorded post
		// plus the one search result.
		assertEquals(2, list.getCount());
		// each author's avatar, downloaded once and kept under the author's id
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				for (int i = 0; i < list.getChildCount(); i++) {
					ImageView avatar = (ImageView) list.getChildAt(i).findViewById(R.id.weibo_item_user_photo);
					if (avatar.getVisibility() != View.VISIBLE) {
						return false;
					}
				}
				return true;
			}
		}, 10000);
		// a newer post on the app server comes to the top on refresh
		Thread.sleep(1100);
		ServerApi.addPost("2002", "Later news from dave", "101", "News One", "Evening News", "0", "1", "android", 2,
				"3000000099", "0");
		media.findViewById(R.id.btn_right).performClick();
		until(list, "Later news");
		assertTrue(AppRun.texts(list.getChildAt(0)).contains("Later news from dave"));
		// Two rows before plus the added post gives 3, so the refresh listed no row twice.
		assertEquals(3, list.getCount());
		// rows bound again keep the text's own left padding, not its place beside the avatar
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(0, list.getChildAt(i).findViewById(R.id.weibo_item_content).getPaddingLeft());
		}
	}

	@Test
	public void myPostsListsTheSignedInUsersPostsOnly() throws Exception {
		ServerApi.addPost("1001", "Alice on News One", "101", "News One", "Evening News", "0", "1", "android", 1,
				"3000000098", "0");
		ServerApi.addPost("2001", "Bob on News One", "101", "News One", "Evening News", "0", "1", "android", 2,
				"3000000097", "0");
		// The Sina entry of the account tab opens the signed-in Sina user's own posts: of the two
		// posts added above, only user 1001's is listed, so the count is 1.
		main.findViewById(R.id.vmain_menu_account).performClick();
		main.findViewById(R.id.v_sinaweibo).performClick();
		open();
		until(timeline(), "Alice on News One");
		assertEquals(1, timeline().getCount());
		assertEquals(View.VISIBLE, media.findViewById(R.id.text_myweibo).getVisibility());
		// The my-posts view hides the refresh button but keeps its space, INVISIBLE rather than
		// GONE.
		assertEquals(View.INVISIBLE, media.findViewById(R.id.btn_right).getVisibility());
		// rows open nothing
		timeline().performItemClick(timeline().getChildAt(0), 0, 0);
		assertEquals(View.GONE, panel(R.id.scrollview_weibocontentview).getVisibility());
	}

	@Test
	public void postShowsItsCommentsTakesVotesAndPlaysItsClip() throws Exception {
		// The reply carries the new clip's id under DATA.MICRO_VIDEO_ID; the post added next
		// carries that id where the other added posts carry "0".
		String clip = ServerApi.cutVideo("http://galmevel.example/live/news-one-sd.ts", null).getJSONObject("DATA")
				.getString("MICRO_VIDEO_ID");
		ServerApi.addPost("1002", "Carol's clip of the news", "101", "News One", "Evening News", clip, "1", "android",
				1, "3000000096", "0");
		String carolsPost = appPost("The news is on, good weather tomorrow").getString("weibo_post_id");
		// The comment is made through the Sina client under another user's token, not through the
		// app's own panels.
		SinaWeiboApi carol = new SinaWeiboApi();
		carol.setOAuthToken("sina-token-carol", "sina-secret-carol");
		carol.commentStatus(carolsPost, "Rain later, they said");
		openNewsOne(false);
		final View post = openPost("The news is on, good weather tomorrow");
		until(post, "Rain later, they said");
		// two up, one down: counted on the post's own entry
		for (int id : new int[] { R.id.weibo_bottom_top, R.id.weibo_bottom_top, R.id.weibo_bottom_bt_down }) {
			media.findViewById(id).performClick();
			AppRun.advance(100);
		}
		assertEquals("2 | 1 | ", AppRun.texts(post.findViewById(R.id.weibo_top_count))
				+ AppRun.texts(post.findViewById(R.id.weibo_down_count)));
		// The server entry is polled separately, up to 10000 ms, for the same counts of 2 and 1.
		AppRun.until(new AppRun.Condition() {
			public boolean met() throws Exception {
				JSONObject entry = appPost("The news is on, good weather tomorrow");
				return entry.getInt("prop_up") == 2 && entry.getInt("step_on") == 1;
			}
		}, 10000);
		// The other post keeps 0 up-votes, so the votes reached only the opened post's entry.
		assertEquals(0, appPost("Carol's clip of the news").getInt("prop_up"));

		// the clip's play button plays it in the player
		media.findViewById(R.id.btn_left).performClick();
		openPost("Carol's clip of the news");
		media.findViewById(R.id.weibo_item_content_play).performClick();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return media.findViewById(1).getVisibility() == View.VISIBLE;
			}
		}, 10000);
	}

	@Test
	public void commentMenuRepliesToThePressedCommentAndShowsItsAuthor() throws Exception {
		String carolsPost = appPost("The news is on, good weather tomorrow").getString("weibo_post_id");
		SinaWeiboApi carol = new SinaWeiboApi();
		carol.setOAuthToken("sina-token-carol", "sina-secret-carol");
		// The first comment's id is kept to check the reply's reply_to field later.
		String first = new JSONObject(carol.commentStatus(carolsPost, "First comment")).getString("id");
		carol.commentStatus(carolsPost, "Second comment");
		openNewsOne(false);
		View post = openPost("The news is on");
		until(post, "First comment");
		// rows are newest first: the second row is the first comment
		commentMenu(1, media.getString(R.string.weibo_comment_menu_replay));
		assertEquals(View.VISIBLE, media.findViewById(R.id.edit_view).getVisibility());
		send("Thanks, Carol", media.getString(R.string.weibo_commentreplysuccess));
		JSONArray mine = StubServer.microblogPosts("alice");
		// The reply is read as the last entry of the Sina user's posts on the stub, so nothing
		// else may be written through that account before this line.
		JSONObject reply = mine.getJSONObject(mine.length() - 1);
		assertEquals("Thanks, Carol", reply.getString("text"));
		assertEquals(first, reply.getString("reply_to"));
		assertEquals(carolsPost, reply.getString("root"));

		// the comments reload with the reply on top; the author of carol's second comment
		until(post, "Thanks, Carol");
		commentMenu(1, media.getString(R.string.weibo_comment_menu_showuser));
		View profile = panel(R.id.scrollview02);
		until(profile, "Radio fan");
		assertTrue(AppRun.texts(profile).contains("Carol"));
	}

	@Test
	public void profileFollowsUnfollowsAndTakesAMentionReply() throws Exception {
		openNewsOne(false);
		openPost("Traffic news");
		// Tapping the post author's photo opens the profile panel for that author.
		media.findViewById(R.id.weibo_user_photo).performClick();
		final View profile = panel(R.id.scrollview02);
		until(profile, "Documentaries");
		final String following = media.getString(R.string.btn_already_follow);
		// The same wb_userinfo_add button follows and unfollows: pressed while it shows the follow
		// label, it follows; pressed again, it unfollows.
		until(profile, media.getString(R.string.btn_follow));
		media.findViewById(R.id.wb_userinfo_add).performClick();
		until(profile, following);
		// The follow goes through the QQ account, the service of the post, so it shows in bob's
		// follow list on the stub.
		assertEquals("[dave]", StubServer.following("bob").toString());
		media.findViewById(R.id.wb_userinfo_add).performClick();
		// Unfollowing is confirmed by both the toast and the label no longer reading as followed.
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return ShadowToast.showedToast(media.getString(R.string.cancelfollow_success))
						&& !AppRun.texts(profile).contains(following);
			}
		}, 10000);
		assertEquals("[]", StubServer.following("bob").toString());
		// The refresh reloads the profile; progress() turning false marks the reload as done
		// before the location text is checked.
		media.findViewById(R.id.userinfo_refresh).performClick();
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return !progress();
			}
		}, 10000);
		assertTrue(AppRun.texts(profile).contains("Shenzhen"));

		// a mention: through the service of the post, recorded on the app server
		media.findViewById(R.id.userinfo_comment).performClick();
		EditText edit = (EditText) media.findViewById(R.id.edit_view);
		// The mention button prefills "@Dave " with a trailing space; send then replaces it with
		// the full text.
		assertEquals("@Dave ", edit.getText().toString());
		send("@Dave see you at the match", media.getString(R.string.qqweibo_sendsuccess));
		JSONObject recorded = appPost("@Dave see you at the match");
		// The mention is recorded as user 2001's post on channel 101, and bob's stub timeline
		// holds exactly that one post, so it went out through QQ only.
		assertEquals("2001", recorded.getString("user_id"));
		assertEquals("101", recorded.getString("video_id"));
		assertEquals(1, StubServer.microblogPosts("bob").length());
	}

	@Test
	public void writePanelPostsCommentsAndRepostsThroughTheSignedInServices() throws Exception {
		String clip = ServerApi.cutVideo("http://galmevel.example/live/news-one-sd.ts", null).getJSONObject("DATA")
				.getString("MICRO_VIDEO_ID");
		// the player's view: a new post carries the channel's latest micro video
		openNewsOne(true);
		until(timeline(), "Carol");
		openPost("The news is on");
		media.findViewById(R.id.weibo_bottom_comment).performClick();
		send("Nice", media.getString(R.string.sinaweibo_commentsuccess));
		// The comment is recorded on the app server as the first entry of the post's comments,
		// under the Sina user 1001.
		JSONObject comment = appPost("The news is on, good weather tomorrow").getJSONArray("comments").getJSONObject(0);
		assertEquals("1001", comment.getString("user_id"));
		assertEquals("Nice", comment.getString("text"));

		// Forward prefills the write panel with repost text that ends with the original author and
		// text.
		media.findViewById(R.id.weibo_bottom_forward).performClick();
		EditText edit = (EditText) media.findViewById(R.id.edit_view);
		String repost = edit.getText().toString();
		assertTrue(repost, repost.endsWith(": @Carol: The news is on, good weather tomorrow"));
		send(repost, media.getString(R.string.sinaweibo_repostsuccess));
		// The repost's app entry points back through ref_post_id to the original's post_id.
		assertEquals(appPost("The news is on, good weather tomorrow").getString("post_id"),
				appPost(repost).getString("ref_post_id"));
		media.findViewById(R.id.btn_left).performClick();

		// the refresh after sending asks for posts of a later second than the top one, the repost
		Thread.sleep(1100);
		media.findViewById(R.id.weibo_bottom_sendweibo).performClick();
		send("Watching the news", media.getString(R.string.sinaweibo_sendsuccess));
		// One send goes to both signed-in services: the wait was for Sina's toast, and QQ's must
		// have shown as well.
		assertTrue(ShadowToast.showedToast(media.getString(R.string.qqweibo_sendsuccess)));
		JSONArray posts = StubServer.appPosts();
		// Every app entry with this text is checked; their weibo values add to 3, as one Sina (1)
		// and one QQ (2) entry do, and each carries the clip, channel 101 and the user of its own
		// service.
		int sent = 0;
		for (int i = 0; i < posts.length(); i++) {
			JSONObject post = posts.getJSONObject(i);
			if (post.getString("content").equals("Watching the news")) {
				assertEquals(clip, post.getString("micro_vid"));
				assertEquals("101", post.getString("video_id"));
				assertEquals(post.getInt("weibo") == 1 ? "1001" : "2001", post.getString("user_id"));
				sent += post.getInt("weibo");
			}
		}
		assertEquals(3, sent);
		// the list refreshes with it, with the clip's play button
		until(timeline(), "Watching the news");
		// The newest row shows weibo_item_play because its post carries a micro video.
		assertEquals(View.VISIBLE, timeline().getChildAt(0).findViewById(R.id.weibo_item_play).getVisibility());
	}

	@Test
	public void timelineIsNewestFirstWithEachPostOnce() throws Exception {
		// Each sleep puts the next post in a later second than everything before it, so the
		// newest-first order is strict: Sina post first, then the QQ post, then the seeded posts.
		Thread.sleep(1100);
		TencentWeibo bob = new TencentWeibo();
		bob.setOAuthToken("qq-token-bob", "qq-secret-bob");
		bob.postStatus("Breaking news from bob");
		Thread.sleep(1100);
		SinaWeiboApi carol = new SinaWeiboApi();
		carol.setOAuthToken("sina-token-carol", "sina-secret-carol");
		carol.postStatus("Weather warning for tonight");
		openNewsOne(false);
		until(timeline(), "Weather warning");
		until(timeline(), "Breaking news");
		// carol's recorded post is also a Sina search result: listed once
		assertEquals(4, timeline().getCount());
		assertTrue(AppRun.texts(timeline().getChildAt(0)).contains("Weather warning for tonight"));
		assertTrue(AppRun.texts(timeline().getChildAt(1)).contains("Breaking news from bob"));
	}

	@Test
	public void repeatedPostsGetEachServicesRepeatToastAndOtherErrorsAFailure() throws Exception {
		openNewsOne(false);
		until(timeline(), "Carol");
		media.findViewById(R.id.weibo_bottom_sendweibo).performClick();
		// The first post succeeds on both services; waiting for QQ's toast alone is enough here.
		send("Good evening", media.getString(R.string.qqweibo_sendsuccess));
		// Sina 40025, QQ 13
		media.findViewById(R.id.weibo_bottom_sendweibo).performClick();
		// The same text again is refused as a repeat by each service, and each service shows its
		// own repeat toast.
		send("Good evening", media.getString(R.string.sinaweibo_repeate));
		assertTrue(ShadowToast.showedToast(media.getString(R.string.qqweibo_repeate)));
		// over 140 characters: QQ 8, Sina 40013
		StringBuilder text = new StringBuilder();
		// Appending 11-character pieces until the length passes 140 stops at 143 characters: 12
		// pieces make 132, and 13 make 143.
		while (text.length() <= 140) {
			text.append("Long post. ");
		}
		media.findViewById(R.id.weibo_bottom_sendweibo).performClick();
		// Both services reject the long text with their general failure toast, not the repeat
		// toast.
		send(text.toString(), media.getString(R.string.qqweibo_sendfailed));
		assertTrue(ShadowToast.showedToast(media.getString(R.string.sinaweibo_sendfailed)));
	}

	@Test
	public void postSentBeforeItsClipLookupIsReportedOnlyWhenTheLookupHasSent() throws Exception {
		String clip = ServerApi.cutVideo("http://galmevel.example/live/news-one-sd.ts", null).getJSONObject("DATA")
				.getString("MICRO_VIDEO_ID");
		openNewsOne(false);
		until(timeline(), "Carol");
		// The write panel is reached through the private weiboController field by reflection, so
		// renaming that field breaks this test.
		Field field = MediaActivity.class.getDeclaredField("weiboController");
		field.setAccessible(true);
		WeiboWriteController write = ((WeiboController) field.get(media)).getWritePanel();
		// as setVisible links them, the two run in the order this test gives
		final List<Runnable> queue = new ArrayList<Runnable>();
		// The executor only queues: submission order puts the loader's work at index 0 and the
		// send's at 1, and nothing runs until the test calls run.
		Executor deferred = new Executor() {
			public void execute(Runnable task) {
				queue.add(task);
			}
		};
		MicroVideoLoader loader = new MicroVideoLoader(write);
		SendTask post = new SendTask(write);
		loader.setNext(post);
		post.setContent("Clip of the evening");
		loader.executeOnExecutor(deferred);
		post.executeOnExecutor(deferred);
		// The send's work runs first, yet no success toast and no app post appear, so the send
		// holds back until the lookup has run.
		queue.get(1).run();
		AppRun.advance(100);
		assertFalse(ShadowToast.showedToast(media.getString(R.string.sinaweibo_sendsuccess)));
		assertNull(appPost("Clip of the evening"));
		// Running the lookup then lets the send report success on both services, and the recorded
		// post carries the clip from cutVideo.
		queue.get(0).run();
		AppRun.advance(100);
		assertTrue(ShadowToast.showedToast(media.getString(R.string.sinaweibo_sendsuccess)));
		assertTrue(ShadowToast.showedToast(media.getString(R.string.qqweibo_sendsuccess)));
		assertEquals(clip, appPost("Clip of the evening").getString("micro_vid"));
	}
}
