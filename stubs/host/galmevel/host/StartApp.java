/*
 * The start: a stand-in for the Android device and its launcher, the host that runs this app. Robolectric is
 * that host here. It starts the stub server (stubs/server), launches MainActivity as the launcher does, runs
 * the main looper between short sleeps so that background threads can post back, answers the first-run prompt
 * with OK as a user would, waits until the main screen shows with the recommended channels, then prints the
 * visible texts and writes a screenshot to target/screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package galmevel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;

import galmevel.AppRun;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.stubserver.StubServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		try {
			// Robolectric builds the activity and drives it through create, start, resume and
			// visible directly; on a device the launcher would hand an intent to the system, which
			// then starts the activity.
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			for (int i = 0; i < 600 && !mainScreenReady(activity); i++) {
				Dialog prompt = ShadowDialog.getLatestDialog();
				if (prompt != null && prompt.isShowing()) {
					System.out.println("[dialog] " + AppRun.texts(prompt.getWindow().getDecorView()));
					Button ok = (Button) prompt.findViewById(R.id.two_ok);
					System.out.println("[user] " + ok.getText());
					ok.performClick();
				}
				// On a device the main looper runs by itself, but under Robolectric's paused
				// looper the messages that background threads post run only when this is called.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			View screen = activity.getWindow().getDecorView();
			System.out.println("[screen] " + AppRun.texts(screen));
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/screen.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("[screenshot] target/screen.png");
		} finally {
			StubServer.stop();
		}
	}

	private static boolean mainScreenReady(MainActivity activity) {
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery_home);
		return gallery != null && gallery.getCount() > 0;
	}
}
