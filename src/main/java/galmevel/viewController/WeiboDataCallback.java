/*
 * Callback the content and user panels use to pass a chosen post or chosen text onward.
 */
package galmevel.viewController;

import galmevel.weibo.WeiboPost;

public abstract interface WeiboDataCallback {

	public abstract void onItemChosen(WeiboPost post);

	public abstract void onTextChosen(String text);
}
