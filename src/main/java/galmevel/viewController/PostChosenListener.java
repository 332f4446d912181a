/*
 * Forwards a chosen post to WeiboController's panels; with no weiboContentPanel the call does
 * nothing at all, not even the write panel update.
 */
package galmevel.viewController;

import galmevel.weibo.WeiboPost;

/**
 * Passes the chosen post to the content panel. The write panel gets it only when the content panel
 * exists.
 */
final class PostChosenListener implements ItemChosenCallback {
  PostChosenListener(WeiboController controller) {
    this.controller = controller;
  }

  @Override
  public final void onItemChosen(WeiboPost post) {
    if (controller.weiboContentPanel != null) {
      controller.weiboContentPanel.setWeiboData(post);
      if (controller.writePanel != null)
        controller.writePanel.setTargetPost(post);
    }
  }

  private final WeiboController controller;

}
