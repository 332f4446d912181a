/*
 * PlayerController.onStart calls start() when playback begins, before recording statistics.
 */
package galmevel.MediaPlay;

public abstract interface Starter {
	public abstract void start();
}
