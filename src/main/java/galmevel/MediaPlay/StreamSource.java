/*
 * PlayerControlBase reads duration and position as milliseconds and the buffered amount as a
 * percent from 0 to 100.
 */
package galmevel.MediaPlay;

import android.view.SurfaceView;

/**
 * The playing stream as the control panels see it; PlayerController implements it.
 */
public interface StreamSource {

	int getDuration();

	int getPosition();

	int getBufferedPercent();

	int getVideoStatus();

	SurfaceView getSurfaceView();

	boolean isPlaying();

	void setVolume(int volume);

	void stop();

}
