/*
 * Callbacks for a panel entering, leaving and refreshing. canExit lets the panel decide whether it
 * may leave.
 */
package galmevel.viewController;

public interface PanelLifecycle {
	void onEnter();

	void onExit();

	boolean canExit();

	void onRefresh();
}
