/*
 * Single-method callback interface, invoked with no arguments through onDone.
 */
package galmevel.viewController;

public interface OnDoneListener
{
	public void onDone();
}
