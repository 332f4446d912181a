// Part of the media engine stand-in (see MediaEngine): reads one stream URL over HTTP on its own
// thread and reports each step to the engine, whose handler runs on the main thread.
package galmevel.Media;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class StreamFetch implements Runnable {
	static final int ANSWERED = 1, BUFFERED = 2, ENDED = 3, FAILED = 4;
	private final StreamEngine engine;
	private final int generation;
	private final String url;

	StreamFetch(StreamEngine engine, int generation, String url) {
		this.engine = engine;
		this.generation = generation;
		this.url = url;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() / 100 != 2) {
				report(FAILED, 0);
				return;
			}
			report(ANSWERED, 0);
			// The percent is the share of Content-Length read so far; without a length each
			// chunk counts as a full buffer.
			int length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[4096];
			int total = 0, n;
			while (generation == engine.generation && (n = in.read(buffer)) > 0) {
				total += n;
				report(BUFFERED, length > 0 ? Math.min(100, total * 100 / length) : 100);
			}
			in.close();
			report(ENDED, total);
		} catch (IOException e) {
			report(FAILED, 0);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private void report(int what, int value) {
		engine.obtainMessage(what, generation, value).sendToTarget();
	}
}
