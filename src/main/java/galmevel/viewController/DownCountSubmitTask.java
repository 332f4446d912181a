/*
 * AsyncTask that sends a down vote for the controller's weiboData off the UI thread. It reads
 * downCount when it runs, returns null and reports no progress.
 */
package galmevel.viewController;

import android.os.AsyncTask;

import galmevel.util.UserUtils;

final class DownCountSubmitTask extends AsyncTask {
    final WeiboContentController controller;
    DownCountSubmitTask(WeiboContentController controller) {
        this.controller = controller;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Submitting stops once the down count reaches 9999, matching the display cap in
        // CountUpdateHandler.
        if(controller.downCount < 9999){
        UserUtils.votePostDown(controller.weiboData);
        }
        return null;
    }

}
