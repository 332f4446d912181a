/*
 * Callback that SendTask, ReplyTask and RepostTask run after a successful post.
 */
package galmevel.viewController;

/**
* 分享微博完成回调接口
*/
public interface OnSentListener
{
	public void onSent();
}
