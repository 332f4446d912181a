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
	 * 隐藏页面
	 */
	void hide();

	/**
	 * The menu's names: setActive shows or hides, refresh runs hide (each page's refresh), resume
	 * does both as onResume does.
	 */
	default void setActive(boolean active) {
		setVisible(active);
	}

	default void refresh() {
		hide();
	}

	default void resume() {
		setVisible(true);
		hide();
	}
}
