/*
 * Handles the sent callback with the panels held by WeiboController; a null panel is skipped. The
 * channel list's refresh call comes before the current panel's onShow.
 */
package galmevel.viewController;

/**
 * After a post is sent, reloads the channel list and re-shows whichever panel is current.
 */
final class SentRefreshListener implements OnSentListener {
  SentRefreshListener(WeiboController controller) {
    this.controller = controller;
  }

  @Override
  public final void onSent() {
    if (controller.channelPanel != null) {
    	controller.channelPanel.refresh();
    }
    if (controller.currentPanel != null) {
    	controller.currentPanel.onShow();
    }
  }

  private final WeiboController controller;
 
}
