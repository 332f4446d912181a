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
}
