/*
 * Callback with a single completion notification that takes no arguments.
 */
package galmevel.MediaPlay;

public interface SimpleCallback {

	void onDone();

}
