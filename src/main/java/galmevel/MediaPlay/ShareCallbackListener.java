/*
 * When a share finishes, closes the share panel by calling toggleSharePanel on the controller with
 * false.
 */
package galmevel.MediaPlay;

/** 分享回调 */
class ShareCallbackListener implements ShareCallback {
    final ChannelVideoController controller;

    ShareCallbackListener(ChannelVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onFinish() {
    	ChannelVideoController.toggleSharePanel(controller, false);
    }
}
