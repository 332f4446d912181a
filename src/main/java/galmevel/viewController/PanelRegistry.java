/*
 * Takes a panel's PanelLifecycle, keyed by its fragment id.
 */
package galmevel.viewController;

public interface PanelRegistry {
	void registerPanel(int fragmentId, PanelLifecycle lifecycle);
}
