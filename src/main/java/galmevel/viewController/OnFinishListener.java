/*
 * Callback that ConfirmLogoutListener calls after clearing the logged-out session.
 */
package galmevel.viewController;

public interface OnFinishListener
{
	void onFinish();
}
