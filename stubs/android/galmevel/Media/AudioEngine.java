/*
 * Stand-in for the maker's audio engine galmevel.Media, run by AudioService; a decoder outside
 * this tree. It decodes nothing: open() reads the stream URL over HTTP on a background thread.
 * Once the server has answered, play() starts the stream if the engine is active. Each step is
 * broadcast as "galmevel.Media.AudioEngine" with action_type 1 (started), 3 with "percent" (as
 * the reply arrives), 2 (an on-demand stream, mode 3, whose reply ended; a live one, mode 1,
 * plays on until stopped), 4 (failed) and 5 (stopped or released). A suspended engine (no client
 * bound) reports nothing of its stream, but its release still goes out, so that the app's playing
 * flags are cleared when the service ends. It knows no duration; position and volume are kept as
 * given.
 */
package galmevel.Media;

import android.content.Context;

public class AudioEngine extends StreamEngine {
	private boolean active, suspended, playRequested;

	public AudioEngine(Context service) {
		super(service);
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void open(String url, int mode) {
		playRequested = false;
		fetch(url, mode);
	}

	public void play() {
		playRequested = true;
		if (active && state == PAUSED) {
			state = PLAYING;
			send(1);
		}
	}

	public void pause() {
		playRequested = false;
		if (state == PLAYING)
			state = PAUSED;
	}

	public void seekTo(int ms) {
		position = ms;
	}

	/**
	 * Safe on any thread.
	 */
	public void stop() {
		halt();
		send(5);
	}

	public void release() {
		halt();
		broadcast("galmevel.Media.AudioEngine", 5);
	}

	public int getDuration() {
		return 0;
	}

	public int getCurrentPosition() {
		return position;
	}

	public int getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PLAYING;
	}

	public int getBufferedPercent() {
		return bufferedPercent;
	}

	public void setVolume(int percent) {
		volume = percent;
	}

	private void send(int actionType) {
		if (!suspended)
			broadcast("galmevel.Media.AudioEngine", actionType);
	}

	@Override
	void onAnswered() {
		// Answered but not yet started: play() starts it.
		state = PAUSED;
		if (playRequested)
			play();
	}

	@Override
	void onBuffered() {
		send(3);
	}

	@Override
	void onEnded() {
		send(2);
	}

	@Override
	void onFailed() {
		send(4);
	}
}
