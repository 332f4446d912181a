/*
 * Callback interface that delivers a single boolean result to its implementer.
 */
package galmevel.MediaPlay;

public interface BooleanListener {

	void onResult(boolean flag);

}
