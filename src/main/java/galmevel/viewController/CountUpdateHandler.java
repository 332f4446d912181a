/*
 * Bumps the down or up vote counter of the post shown by WeiboContentController when it receives
 * code 1000009 or 10000008, and writes the new value to the text view and to weiboData. Queued
 * messages with the same code are dropped when one is handled, so several sends made before
 * handling can add only one.
 */
package galmevel.viewController;

import android.os.Handler;
import android.os.Message;

final class CountUpdateHandler extends Handler {
    final WeiboContentController controller;
    CountUpdateHandler(WeiboContentController controller) {
        this.controller = controller;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        removeMessages(msg.what);

            switch (msg.what) {
                case 1000009:
                    // The counter is incremented before the bound check. At 9998 it becomes 9999,
                    // which fails `< 9999`, so the text and weiboData keep 9998 while the field
                    // holds 9999.
                    controller.downCount++;
                    if(controller.downCount < 9999){
                    controller.downCountText.setText(controller.downCount +"");
                    controller.weiboData.setStepOn(controller.downCount);
                    controller.rootLayout.invalidate();
                    }

                    break;
                case 10000008:
                    controller.topCount++;
                    if(controller.topCount < 9999){
                    controller.topCountText.setText(controller.topCount +"");
                    controller.weiboData.setPropUp(controller.topCount);
                    controller.rootLayout.invalidate();
                    }
                    break;
                default:
                    break;
            }

    }
}
