/*
 * Yes/no gate; PlayerController.canPlay returns its answer, false when unset.
 */
package galmevel.MediaPlay;

public abstract interface Checker {
	public abstract boolean check();
}
