/*
 * Routes finished downloads by request id. Fixed negative codes bring the config document (-5),
 * the category list (-1) and a category's channel list (-2), and the negated recommended-category
 * id brings that category's channels. Positive ids go to dealData for logos and descriptions.
 * Results are written into the activity's channel adapter, mainView channels and pendingList, and
 * screen refreshes are requested by posting message codes or reload tasks to uiHandler. Each
 * success chains the next step: the config leads to the category request, and the category list
 * leads to a channel request for its first category.
 */
package galmevel.player.society;

import android.graphics.drawable.Drawable;
import android.util.Log;

import galmevel.download.DataListener;
import galmevel.model.CategoryInfo;
import galmevel.model.ChannelDetail;
import galmevel.model.ChannelInfo;
import galmevel.parser.ChannelDetailParser;
import galmevel.util.ImageFileUtils;
import galmevel.util.UserUtils;
import galmevel.util.VersionUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Receives finished downloads. The request id chosen at request time decides how the bytes are
 * parsed and where they go.
 */
final class DownloaderListener implements DataListener {
    /**
     * ChannelReloadTask reaches pendingList, the adapter and the views through this field of the
     * listener it is given.
     */
    final MainActivity activity;

    // The request id encodes the kind of resource by its range.
    private void dealData(byte[] data, int requestId) {
        // Ranges are tested from the highest. For example, 100042 is the logo for channel 42 and
        // 10007 is the logo for category 7. 50000 itself fails the "> 0" test and lands in the
        // category range with id = 40000.
        int id = requestId - 150000;
        if (id >= 0) {
            // The file is saved under id + 10000, so request id 150000 is stored as id 10000. Only
            // categories with id 999999 get the drawable, whatever id is.
            ImageFileUtils.saveCpLogo(activity.getBaseContext(), id + 10000, data);
            Iterator<CategoryInfo> iterator = activity.channelAdapter.getCategories().iterator();
            CategoryInfo category;
            while (iterator.hasNext()) {
                category = iterator.next();
                if (category.id == MainActivity.ID_RECOMMAND_CP) {
                    category.icon = Drawable.createFromStream(new ByteArrayInputStream(data), "src");
                }
            }
            // Code 6 makes MessageHandler refresh the adapter's channels and then the channel
            // view; it is posted only while isSwitcherOn() is true.
            if (activity.isSwitcherOn()) {
                activity.uiHandler.sendEmptyMessage(6);
            }
        } else if ((id = requestId - 100000) >= 0) {
            ImageFileUtils.saveChannelLogo(activity.getBaseContext(), id + 100000, data);
            // Request 100000 gives id 0, which is remapped so it updates the mainView channel
            // whose id is -1.
            if (id == 0) {
                id = -1;
            }
            for (ChannelInfo channel : activity.mainView.getChannels()) {
                if (channel.id == id) {
                    channel.logo = Drawable.createFromStream(new ByteArrayInputStream(data), "src");
                    // Code 6 is sent once per matching channel; the handler removes queued
                    // duplicates when it handles the first one.
                    activity.uiHandler.sendEmptyMessage(6);
                }
            }
            if (activity.isSwitcherOn()) {
                activity.uiHandler.sendEmptyMessage(MainActivity.DID_RENDER_CHANNEL);
            }
        } else if ((id = requestId - 50000) > 0) {
            ArrayList<ChannelDetail> list = (new ChannelDetailParser()).parse(data);
            for (ChannelInfo channel : activity.channelAdapter.getChannels()) {
                if (channel.id == id && list != null && list.size() > 0) {
                    // Only the first parsed detail is used; a document without one changes nothing.
                    channel.description = list.get(0).text;
                }
            }
        } else if ((id = requestId - 10000) >= 0) {
            ImageFileUtils.saveCpLogo(activity.getBaseContext(), id, data);
            for (CategoryInfo category : activity.channelAdapter.getCategories()) {
                if (category.id == id) {
                    category.icon = Drawable.createFromStream(new ByteArrayInputStream(data), "src");
                }
            }
            if (activity.isSwitcherOn()) {
                activity.uiHandler.sendEmptyMessage(6);
            }
        } else {
            // Below 10000, the request id is the channel id itself.
            ImageFileUtils.saveChannelLogo(activity.getBaseContext(), requestId, data);
            // Only the adapter's channels are matched here, not mainView's as in the 100000 range.
            for (ChannelInfo channel : activity.channelAdapter.getChannels()) {
                if (channel.id == requestId) {
                    channel.logo = Drawable.createFromStream(new ByteArrayInputStream(data), "src");
                }
            }
            if (activity.isSwitcherOn()) {
                activity.uiHandler.sendEmptyMessage(MainActivity.DID_RENDER_CHANNEL);
            }
        }
    }

    DownloaderListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onData(byte[] data, int length, String url, int requestId) {
        // A download with zero or negative length is ignored whatever its id, so no parse, message
        // or retry follows from it.
        if (length > 0) {
            switch (requestId) {
            case -1:
                activity.traceCall();
                ArrayList<CategoryInfo> categories = activity.categoryParser.parse(data);
                activity.channelAdapter.setCategories(categories);
                // as on the config path (ConnectionListener): the ad images, and the play-URL table
                new AdIconSaveTask(activity).execute(new Void[0]);
                if (!activity.channelsLoaded) {
                    activity.app.loadAllUrls(activity.uiHandler);
                }
                activity.traceCall();
                // With an empty category list no channel request is made, but providers are still
                // updated and code 5 is still sent.
                if (activity.channelAdapter.getCategories().size() > 0) {
                    String listUrl = activity.channelAdapter.getCategories().get(0).channelListUrl;
                    int id = activity.channelAdapter.getCategories().get(0).id;
                    activity.traceCall();
                    activity.requestChannel(listUrl, id);
                }
                activity.traceCall();
                MainActivity.updateProviders(activity, activity.channelAdapter.getCategories());
                activity.traceCall();
                // Code 5 makes MessageHandler refresh the adapter's categories and then the
                // category view.
                activity.uiHandler.sendEmptyMessage(5);
                break;
            case -2:
                activity.traceCall();
                ArrayList<ChannelInfo> channels = activity.channelList.parse(data);
                // An empty parsed list is dropped without touching pendingList.
                if (channels.size() > 0) {
                    // A list for a category other than the one shown in the adapter is dropped,
                    // leaving pendingList as a queued reload task expects it.
                    if (activity.channelAdapter.getCpId() == channels.get(0).cpId) {
                        // pendingList is refilled before the task is posted because
                        // ChannelReloadTask hands the adapter a clone of whatever pendingList
                        // holds when it runs.
                        activity.pendingList.clear();
                        activity.pendingList.addAll(channels);
                        Log.e("MainActivity", "UConstants.DID_CNL_XML isSwitcherOn()=" + activity.isSwitcherOn());
                        if (activity.isSwitcherOn()) {
                            MainActivity.updateProviders(activity, activity.channelAdapter.getCategories());
                            MainActivity.updateChannels(activity, activity.pendingList, 0);
                            // With the switcher off, a later list for the same category is still
                            // stored in pendingList but no reload task is posted for it.
                            activity.setSwitcherOn(false);
                            activity.uiHandler.post(new ChannelReloadTask(this));
                        }
                        activity.traceCall();
                    } else {
                        Log.w("MainActivity", "cnl data doesn't match current cp.");
                    }
                }
                break;
            case -8:
                // Code -8 is accepted and dropped.
                break;
            case -5:
                activity.traceCall();
                UserUtils.appConfig = activity.configLoader.parse(data);
                if (UserUtils.appConfig == null) {
                    UserUtils.showMessageDialog(activity, activity.getString(R.string.unknow_error_code));
                } else {
                    activity.onConfigRead();
                    if (VersionUtils.isUpdateAvailable(activity.getBaseContext(), activity.configLoader.getSoftVersion())) {
                        activity.uiHandler.post(activity.updatePromptTask);
                    } else {
                        activity.traceCall();
                        activity.traceCall();
                        // Code 1 is a watchdog: if no categories are in the adapter when it fires
                        // 20 seconds later, MessageHandler shows the connection-failure prompt.
                        activity.uiHandler.sendEmptyMessageDelayed(1, 20000L);
                        activity.app.getListLoader().download(GalmevelApplication.categoryUrl, -1);
                    }
                }
                break;
            default:
                activity.traceCall();
                // Only an exact match of the negated recommended-category id is handled; lower
                // ids, and negative ids above it that match no case, are ignored.
                if (requestId <= -MainActivity.ID_RECOMMAND_CP) {
                    if (requestId == -MainActivity.ID_RECOMMAND_CP) {
                        activity.traceCall();
                        // Unlike code -2, there is no category check here, and pendingList is
                        // emptied even when the parse yields nothing.
                        activity.pendingList.clear();
                        activity.pendingList.addAll(activity.channelList.parse(data));
                        if (activity.pendingList.size() > 0) {
                            if (activity.isSwitcherOn()) {
                                // The last argument is 1 for the recommended list and 0 for an
                                // ordinary category's list.
                                MainActivity.updateChannels(activity, activity.pendingList, 1);
                                activity.setSwitcherOn(false);
                                activity.uiHandler.post(new RecommendedReloadTask(this));
                            }
                            activity.traceCall();
                        }
                    }
                } else if (requestId > 0) {
                    activity.traceCall();
                    dealData(data, requestId);
                    activity.traceCall();
                }
                break;
            }
        }
    }
}
