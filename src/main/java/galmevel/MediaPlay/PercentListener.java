/*
 * PlayerController.onProgress forwards each engine progress percent to onPercent.
 */
package galmevel.MediaPlay;

public abstract interface PercentListener {
	   public abstract void onPercent(int percent);
}
