/*
 * Stand-in for the maker's media engine galmevel.Media, a decoder and renderer outside this tree.
 * It decodes nothing: play() reads the stream URL over HTTP on a background thread. When the
 * server answers, the engine asks its PlayChecker and reports start (OnStartListener), then the
 * buffered percent as the reply arrives (OnProgressListener). An on-demand stream (mode 4 or 5)
 * completes when the reply ends (OnCompletionListener); a live one (mode 2) plays on until
 * release. Completion, failure and release (or a start the checker refuses) are broadcast as
 * "galmevel.Media.VideoEngine" with action_type 2, 4 and 5. The picture is a plain SurfaceView
 * put behind the other children of the container. It knows no duration; position and volume are
 * kept as given.
 */
package galmevel.Media;

import android.content.Context;
import android.os.Message;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

public class MediaEngine extends StreamEngine {
	private static final int RELEASED = 9;
	private final RelativeLayout container;
	private final SurfaceView surfaceView;
	private OnStartListener startListener;
	private OnProgressListener progressListener;
	private OnCompletionListener completionListener;
	private PlayChecker checker;

	public MediaEngine(Context context, RelativeLayout container) {
		super(context);
		this.container = container;
		surfaceView = new SurfaceView(context);
	}

	public void setOnStartListener(OnStartListener listener) {
		startListener = listener;
	}

	public void setOnProgressListener(OnProgressListener listener) {
		progressListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setPlayChecker(PlayChecker checker) {
		this.checker = checker;
	}

	public void play(String url, int mode) {
		if (container != null && surfaceView.getParent() == null)
			container.addView(surfaceView, 0, new RelativeLayout.LayoutParams(-1, -1));
		fetch(url, mode);
	}

	public int getDuration() {
		return 0;
	}

	public int getPosition() {
		return position;
	}

	public int getBufferedPercent() {
		return bufferedPercent;
	}

	public int getVideoStatus() {
		return state;
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	/**
	 * Safe on any thread; play() may be called again afterwards.
	 */
	public void release() {
		halt();
		broadcast("galmevel.Media.VideoEngine", 5);
		obtainMessage(RELEASED, generation, 0).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		// The picture leaves on the main thread, unless a new play() came first.
		if (msg.what != RELEASED)
			super.handleMessage(msg);
		else if (msg.arg1 == generation && surfaceView.getParent() != null)
			container.removeView(surfaceView);
	}

	@Override
	void onAnswered() {
		if (checker != null && !checker.canPlay()) {
			release();
			return;
		}
		state = PLAYING;
		if (startListener != null)
			startListener.onStart();
	}

	@Override
	void onBuffered() {
		if (progressListener != null)
			progressListener.onProgress(bufferedPercent);
	}

	@Override
	void onEnded() {
		if (completionListener != null)
			completionListener.onCompletion();
		broadcast("galmevel.Media.VideoEngine", 2);
	}

	@Override
	void onFailed() {
		broadcast("galmevel.Media.VideoEngine", 4);
	}
}
