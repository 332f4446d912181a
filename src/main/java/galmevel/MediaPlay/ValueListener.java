/*
 * Callback interface that reports a changed integer value to its implementer.
 */
package galmevel.MediaPlay;

public interface ValueListener {

	void onValueChanged(int value);

}
