/*
 * Callback the content panel uses to clear or load the user info panel.
 */
package galmevel.viewController;

import galmevel.weibo.api.WeiboApi;

public abstract interface WeiboViewCallback {
  public abstract void onWeiboRefresh();

  public abstract void onWeiboUpdate(String s, WeiboApi service);
}
