/*
 * Everything runs on this handler's own message queue. HIDE hides controlView, and REFRESH updates
 * the text views and seek bar and then reposts itself after 1000 ms, so the loop lasts until
 * release or initLayout removes it. Subclasses set controlView, the text views and seekBar. Any of
 * them may stay null, and the methods then skip it.
 */
package galmevel.MediaPlay;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Base of the playback control panel. It shows the control view, hides it again HIDE_DELAY_MS
 * after the last show or touch, and for an on-demand stream (play mode 3 or 4) refreshes the
 * duration (title), position (subtitle) and seek bar from the stream source every second.
 */
class PlayerControlBase extends Handler {
	static final int HIDE_DELAY_MS = 5000;
	private static final int HIDE = 1, REFRESH = 2;
	final int mode;
	View controlView;
	TextView titleView, subtitleView;
	SeekBar seekBar;
	StreamSource streamSource;

	PlayerControlBase(int mode) {
		this.mode = mode;
	}

	public final void setStreamSource(StreamSource source) {
		streamSource = source;
	}

	/**
	 * Starts the refresh of an on-demand stream's views.
	 */
	final void initLayout() {
		// Removing first keeps a repeated start from running two refresh loops at once.
		removeMessages(REFRESH);
		if (mode == 3 || mode == 4)
			sendEmptyMessage(REFRESH);
	}

	public final void start() {
		showPanel();
		resetHideTimer();
		initLayout();
	}

	public final void release() {
		removeMessages(HIDE);
		removeMessages(REFRESH);
	}

	public final void showPanel() {
		if (controlView != null)
			controlView.setVisibility(View.VISIBLE);
	}

	public final void resetHideTimer() {
		removeMessages(HIDE);
		// Each show or touch pushes the hide back to a full HIDE_DELAY_MS from now.
		sendEmptyMessageDelayed(HIDE, HIDE_DELAY_MS);
	}

	public final void onTouch(MotionEvent event) {
		// Only the first touch of a gesture counts; moves and releases are ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			showPanel();
			resetHideTimer();
		}
	}

	final void refreshTitle() {
		if (titleView != null && streamSource != null)
			titleView.setText(formatTime(streamSource.getDuration()));
		if (subtitleView != null && streamSource != null)
			subtitleView.setText(formatTime(streamSource.getPosition()));
	}

	final void refreshSeekBar() {
		if (seekBar != null && streamSource != null) {
			int duration = streamSource.getDuration();
			seekBar.setMax(duration);
			seekBar.setProgress(streamSource.getPosition());
			// Buffered part in ms: with a duration of 200000 and 40 percent, the secondary
			// progress is 80000.
			seekBar.setSecondaryProgress(duration * streamSource.getBufferedPercent() / 100);
		}
	}

	/**
	 * Milliseconds as minutes and seconds, e.g. 83000 gives "01:23".
	 */
	static String formatTime(int ms) {
		int seconds = ms / 1000;
		// Minutes are not capped at 59: 3725000 ms gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == HIDE) {
			if (controlView != null)
				controlView.setVisibility(View.GONE);
		} else if (msg.what == REFRESH) {
			refreshTitle();
			refreshSeekBar();
			sendEmptyMessageDelayed(REFRESH, 1000);
		}
	}
}
