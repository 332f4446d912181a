/*
 * Hook that PlayerController.onCompletion calls when the engine reports completion.
 */
package galmevel.MediaPlay;

public abstract interface Callback {
	public abstract void onCompleted();
}
