package galmevel.viewController;

import android.os.AsyncTask;

import galmevel.util.UserUtils;

final class FirstCountSubmitTask extends AsyncTask {
    final WeiboContentController controller;
    FirstCountSubmitTask(WeiboContentController controller) {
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
