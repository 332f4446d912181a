package galmevel.viewController;

/**
 * Page that its owner can show or hide.
 */
public interface MoreView {
	
	/**
	 * 设置页面是否可见
	 */
	void setVisible(boolean visible);
	
	/**
	 * 刷新页面
	 */
	void refresh();

	/**
	 * Shows the page and refreshes it, as onResume does.
	 */
	default void resume() {
		setVisible(true);
		refresh();
	}
}
