/*
 * Forwards content panel requests to the user info panel. A refresh clears what the panel loaded,
 * and an update loads from the given string and service. Both are ignored when the panel is
 * missing.
 */
package galmevel.viewController;

import galmevel.weibo.api.WeiboApi;

final class WeiboViewListener implements WeiboViewCallback  {
  WeiboViewListener(WeiboController controller) {
    this.controller = controller;
  }

  @Override
  public final void onWeiboRefresh() {
    if (controller.userInfoPanel != null)
      controller.userInfoPanel.clearLoaded();
  }

  @Override
  public final void onWeiboUpdate(String s, WeiboApi service) {
    if (controller.userInfoPanel != null)
      controller.userInfoPanel.loadUser(s, service);
  }

  private final WeiboController controller;
}
