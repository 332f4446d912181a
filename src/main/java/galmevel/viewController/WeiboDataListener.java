package galmevel.viewController;

import galmevel.weibo.WeiboPost;

/**
 * Gives the write panel the chosen post as its account and the chosen text as its content. Without
 * a write panel nothing happens.
 */
final class WeiboDataListener implements WeiboDataCallback {
  WeiboDataListener(WeiboController controller) {
    this.controller = controller;
  }

  @Override
  public final void onItemChosen(WeiboPost post) {
    if (controller.writePanel != null)
      controller.writePanel.setAccount(post);
  }

  @Override
  public final void onCategoryChosen(String s) {
    if (controller.writePanel != null)
      controller.writePanel.setContent(s);
  }

  private final WeiboController controller;
 
}
