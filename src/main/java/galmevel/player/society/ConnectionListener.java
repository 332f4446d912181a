package galmevel.player.society;

import java.net.HttpURLConnection;

import galmevel.download.ResponseListener;
import galmevel.util.UserUtils;
import galmevel.util.VersionUtils;

/**
 * Handles fetcher replies. The requestId argument carries back the request code: -5 for the config
 * request, -1 for the category list.
 */
final class ConnectionListener implements ResponseListener {
    final MainActivity activity;

    ConnectionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(byte[] data, int requestId, int status) {
        switch (requestId) {
        case -5:
            if (status == HttpURLConnection.HTTP_OK && data != null) {
                // A success resets the shared retry counter, so a later failure gets its one retry
                // again.
                activity.retryCount = 0;
                activity.traceCall();
                UserUtils.appConfig = activity.configLoader.parse(data);
                if (UserUtils.appConfig == null) {
                    UserUtils.showMessageDialog(activity, activity.getString(R.string.unknow_error_code));
                } else {
                    activity.onConfigRead();
                    // When an update is available, the category request is skipped and the update
                    // prompt (updatePromptTask) is posted instead.
                    if (VersionUtils.isUpdateAvailable(activity.getBaseContext(), activity.configLoader.getSoftVersion())) {
                        activity.uiHandler.post(activity.updatePromptTask);
                    } else {
                        activity.traceCall();
                        activity.fetcher.fetch(GalmevelApplication.categoryUrl, -1);
                    }
                }
            } else {
                // retry once before reporting the failure
                if (activity.retryCount <= 0) {
                    activity.fetcher.fetch(GalmevelApplication.configUrl, requestId);
                    // retryCount goes from 0 to 1 on the first failure. A second failure sends -11
                    // and resets it to 0. Both request kinds share this counter.
                    activity.retryCount++;
                } else {
                    activity.uiHandler.sendEmptyMessage(-11);
                    activity.retryCount = 0;
                }
            }
            break;
        case -1:
            if (status == HttpURLConnection.HTTP_OK && data != null) {
                activity.retryCount = 0;
                activity.channelAdapter.setCategories(activity.categoryParser.parse(data));
                // the provider list names the ad images that AdIconSaveTask caches
                new AdIconSaveTask(activity).execute(new Void[0]);
                activity.traceCall();
                if (!activity.channelsLoaded) {
                    activity.traceCall();
                    activity.app.loadAllUrls(activity.uiHandler);
                    // If channels are still not loaded, message -10 loads them after 30 s.
                    activity.uiHandler.sendEmptyMessageDelayed(-10, 30000L);
                } else {
                    MainActivity.requestFirstProvider(activity);
                }
            } else {
                if (activity.retryCount <= 0) {
                    activity.fetcher.fetch(GalmevelApplication.categoryUrl, requestId);
                    activity.retryCount++;
                } else {
                    activity.uiHandler.sendEmptyMessage(-12);
                    activity.retryCount = 0;
                }
            }
            break;
        }
    }
}
