/*
 * Receiver for a single int value pushed to it by a caller.
 */
package galmevel.MediaPlay;

public abstract interface IntListener {
	   public abstract void onValue(int value);
}
