/*
 * Contract for each panel that WeiboController swaps in, shows, hides and forwards button actions
 * to.
 */
package galmevel.viewController;

public abstract interface PanelView {

	public abstract void setVisible(boolean visible);

	public abstract boolean handleAction(int actionId);

	public abstract void onShow();

	public abstract void onBack();

	public abstract void onRightAction();
}
