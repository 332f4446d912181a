/*
 * Runs off the UI thread. It parses the user response into application.allUrls and writes the text
 * to the private file allurl.txt when parsing returned a value and application.ready is set. It
 * then sends message -10 to the given handler, whether or not anything was written.
 */
package galmevel.player.society;

import android.content.Context;
import android.os.Handler;

import java.io.FileOutputStream;

import galmevel.util.UserUtils;

final class AllUrlSaveThread extends Thread {
	
	final GalmevelApplication application;
	private final Handler handler;
	
	AllUrlSaveThread(GalmevelApplication application, Handler handler) {
		this.application = application;
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		application.allUrls = UserUtils.parseUserResponse(application);
        if (application.allUrls != null && application.ready) {
            try {
                // MODE_PRIVATE replaces any earlier contents of the file; write failures are only
                // logged.
                FileOutputStream fos = application.openFileOutput("allurl.txt", Context.MODE_PRIVATE);
                try {
                    fos.write(application.allUrls.toString().getBytes());
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        handler.sendEmptyMessage(-10);
	}
}
