package galmevel.viewController;

import galmevel.weibo.WeiboPost;

/**
 * Gives the write panel the chosen post as its target and the chosen text as its content. Without
 * a write panel nothing happens.
 */
final class WeiboDataListener implements WeiboDataCallback {
  WeiboDataListener(WeiboController controller) {
    this.controller = controller;
  }

  @Override
  public final void onItemChosen(WeiboPost post) {
    if (controller.writePanel != null)
      controller.writePanel.setTargetPost(post);
  }

  @Override
  public final void onTextChosen(String text) {
    if (controller.writePanel != null)
      controller.writePanel.setContent(text);
  }

  private final WeiboController controller;
 
}
