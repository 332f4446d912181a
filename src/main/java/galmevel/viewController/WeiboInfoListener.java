package galmevel.viewController;

import galmevel.player.society.EpgCallback;

import org.json.JSONObject;

/**
 * Keeps the controller's epgData in step with each EPG update. SignTaskRunnable reads that
 * value.
 */
final class WeiboInfoListener extends EpgCallback {
  WeiboInfoListener(WeiboController controller) {
    this.controller = controller;
  }

  @Override
  public final void onEpgUpdated(JSONObject data) {
      controller.epgData = data;
  }

  private final WeiboController controller;

}
