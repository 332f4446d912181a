/*
 * Sends an up-vote for the controller's current post off the UI thread; it returns null and does
 * nothing on completion.
 */
package galmevel.viewController;

import android.os.AsyncTask;

import galmevel.util.UserUtils;

final class TopCountSubmitTask extends AsyncTask {
    final WeiboContentController controller;

    TopCountSubmitTask(WeiboContentController controller) {
        this.controller = controller;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Submitting stops once the up count reaches 9999, matching the display cap in
        // CountUpdateHandler.
        if (controller.topCount < 9999){
            UserUtils.votePostUp(controller.weiboData);
        }
        return null;
    }

}
