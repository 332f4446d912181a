/*
 * Walks the Channel tab of a MainActivity brought up by AppRun.launchToMain, where the field left
 * is the channel list (cp_list) and the list named right holds the providers. Waits go through
 * AppRun.until with a 10 s limit, and list content is read as the joined texts from AppRun.texts,
 * in which a row's fields are separated by " | ". The single test runs in order: provider icons,
 * the recommended provider's channels, a second provider with its stored channels and details,
 * then playing by button and by row, each launch read back through AppRun.started.
 */
package galmevel.viewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import galmevel.AppRun;
import galmevel.MediaPlay.MediaActivity;
import galmevel.database.DbOperator;
import galmevel.model.CategoryInfo;
import galmevel.model.ChannelInfo;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.util.UserUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Channel tab: the providers with their icons, a provider's channels with the programme now on,
 * their details, and playing a channel from a row or its play button.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTabTest {
	@Rule
	public final AppRun.Process process = new AppRun.Process();
	private MainActivity main;
	private ListView left;

	@Before
	public void reset() throws Exception {
		main = AppRun.launchToMain();
		left = (ListView) main.findViewById(R.id.cp_list);
	}

	/** Waits until the channel list shows again with the given text. */
	private void shows(final String text) throws Exception {
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				// Both checks matter: the list is hidden while a provider loads, so text left over
				// from the previous provider does not count.
				return left.getVisibility() == View.VISIBLE && AppRun.texts(left).contains(text);
			}
		}, 10000);
	}

	private ChannelInfo channel(int id) {
		// Searches the adapter's channels, not the visible rows, and returns null when the id is
		// absent.
		for (ChannelInfo c : main.channelAdapter.getChannels()) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	private View row(String name) {
		for (int i = 0; i < left.getChildCount(); i++) {
			// Matches the name followed by " | ", so a name that is only a prefix of another row's
			// name does not match; throws if no visible row fits.
			if (AppRun.texts(left.getChildAt(i)).startsWith(name + " | ")) {
				return left.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private Intent started() throws Exception {
		return AppRun.started();
	}

	@Test
	public void providerTapLoadsItsChannelsWithTheProgrammeAndPlaysOne() throws Exception {
		main.findViewById(R.id.vmain_menu_channel).performClick();
		final ListView right = (ListView) main.findViewById(R.id.cp_rightlist);
		// each provider's icon, downloaded from the stub, in its row
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				for (int i = 0; i < 3; i++) {
					CategoryInfo cp = main.channelAdapter.getCategories().get(i);
					View row = right.getChildAt(i);
					// For each of the first three rows, the row's image must be the very Drawable
					// object held by its provider, compared by reference.
					if (cp.icon == null || row == null || ((ImageView) row.findViewById(R.id.cp_right_)).getDrawable() != cp.icon) {
						return false;
					}
				}
				return true;
			}
		}, 10000);
		// the recommended provider's channels first, each with the programme on now
		String now = UserUtils.getEpgPrograms(101, main.cpView.epgData)[0].title;
		// The row text runs channel name, the current programme title inside 《》, then the next
		// row's name.
		shows("News One | 《" + now + "》 | Traffic Radio");
		assertTrue(new File(main.getFilesDir(), "cnl100101.png").length() > 0);

		right.performItemClick(right.getChildAt(1), 1, 1);
		// Right after the tap the progress bar shows and the channel list is hidden, before the
		// new channels are shown.
		assertEquals(View.VISIBLE, main.progressBar.getVisibility());
		assertEquals(View.INVISIBLE, left.getVisibility());
		shows("Music Radio");
		String shown = AppRun.texts(left);
		assertFalse(shown.contains("Traffic Radio"));
		// the on-demand channel plays the URL of its list, the live ones those of the user's URL
		// table, where a channel not paid for has none
		assertTrue(shown.contains("Film Archive"));
		assertFalse(shown.contains("Sports Plus"));
		assertEquals("http://galmevel.example/live/film-archive.mp4", channel(103).url);
		assertEquals(View.GONE, main.progressBar.getVisibility());
		// The description appears after the list itself, so the test waits for it instead of
		// asserting at once.
		AppRun.until(new AppRun.Condition() {
			public boolean met() {
				return "Film Archive: classic films on demand.".equals(channel(103).description);
			}
		}, 10000);
		// the provider's channels are stored, each with its icon
		assertEquals(4, DbOperator.getInstance().getChannels(1).size());
		assertTrue(channel(103).logo != null && new File(main.getFilesDir(), "cnl103.png").length() > 0);

		// the play button: the home screenshot first, then the player for the channel
		File screenshot = new File(main.getFilesDir(), "HomeScreenshot.jpg");
		row("News One").findViewById(R.id.imageView_Play).performClick();
		// The screenshot must already be written when performClick returns, before the
		// MediaActivity intent is read.
		assertTrue(screenshot.length() > 0);
		Intent intent = started();
		assertEquals(MediaActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101, intent.getIntExtra("channel_id", 0));
		assertEquals("http://galmevel.example/live/news-one-sd.ts", intent.getStringExtra("channel_url"));

		// a row: the same after the server's URL check
		screenshot.delete();
		// The child index is passed as the position, which matches the adapter position while the
		// first row is at the top of the list.
		left.performItemClick(row("Film Archive"), left.indexOfChild(row("Film Archive")), 0);
		assertTrue(screenshot.length() > 0);
		intent = started();
		assertEquals(103, intent.getIntExtra("channel_id", 0));
		assertEquals("http://galmevel.example/live/film-archive.mp4", intent.getStringExtra("channel_url"));

		// the recommended provider again, by its own request id
		right.performItemClick(right.getChildAt(0), 0, 0);
		// Traffic Radio shows again only once the first provider's channels have been loaded
		// again.
		shows("Traffic Radio");
	}
}
