package galmevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import galmevel.player.society.MainActivity;
import galmevel.player.society.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as its host does, for the job tests: MainActivity to its main screen, and the main looper between
 * short sleeps so that background threads (downloads, server calls) can post back. The tests start and stop
 * galmevel.stubserver.StubServer themselves (@BeforeClass/@AfterClass, reset() in @Before).
 */
public final class AppRun {

	public interface Condition {
		boolean met() throws Exception;
	}

	private AppRun() {
	}

	/** Idles the main looper between short sleeps until the condition holds; fails after timeoutMs. */
	public static void until(Condition condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the looper's clock on, running the delayed messages that fall due. */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Launches MainActivity with the first-run prompt answered before, and runs it until the main screen shows
	 * the recommended channels. */
	public static MainActivity launchToMain() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("galmevel.player.society", 0).edit()
				.putBoolean("showPrompt", false).commit();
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
			if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
				return dialog;
			}
		}
		return null;
	}
}
