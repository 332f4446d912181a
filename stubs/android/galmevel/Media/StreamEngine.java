// Part of the media engine stand-in (see MediaEngine): the state that the video and the audio
// engine share. Each open stream has a generation; a reply of a stream that was dropped is ignored.
// Stop and release broadcast at once on the calling thread, so the broadcast is on its way before a
// later play() on the main thread.
package galmevel.Media;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

abstract class StreamEngine extends Handler {
	static final int IDLE = 0, PREPARING = 1, PLAYING = 2, PAUSED = 3, STOPPED = 4;
	final Context context;
	volatile int generation;
	volatile int state = IDLE;
	int mode, position, volume = 100, bufferedPercent;

	StreamEngine(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	final void fetch(String url, int mode) {
		this.mode = mode;
		position = 0;
		bufferedPercent = 0;
		state = PREPARING;
		new Thread(new StreamFetch(this, ++generation, url)).start();
	}

	/**
	 * Drops the current stream; safe on any thread.
	 */
	final void halt() {
		state = STOPPED;
		generation++;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 != generation)
			return;
		switch (msg.what) {
		case StreamFetch.ANSWERED:
			onAnswered();
			break;
		case StreamFetch.BUFFERED:
			bufferedPercent = msg.arg2;
			onBuffered();
			break;
		case StreamFetch.ENDED:
			// A live stream (mode 1 audio, 2 video) plays on after its reply ends.
			if (mode != 1 && mode != 2) {
				state = STOPPED;
				onEnded();
			}
			break;
		case StreamFetch.FAILED:
			state = STOPPED;
			onFailed();
			break;
		}
	}

	final void broadcast(String action, int actionType) {
		Intent intent = new Intent(action);
		intent.putExtra("action_type", actionType);
		intent.putExtra("percent", bufferedPercent);
		context.sendBroadcast(intent);
	}

	abstract void onAnswered();

	abstract void onBuffered();

	abstract void onEnded();

	abstract void onFailed();
}
