/*
 * Callback given to the home and write panels to report a chosen WeiboPost.
 */
package galmevel.viewController;

import galmevel.weibo.WeiboPost;

public abstract interface ItemChosenCallback  {
  public abstract void onItemChosen(WeiboPost post);
}
