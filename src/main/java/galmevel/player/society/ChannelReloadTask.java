/*
 * Posted by DownloaderListener once a matching channel list is stored: empties the adapter's
 * channels, gives it a clone of pendingList, reloads cpView, then queues a channel re-render.
 */
package galmevel.player.society;

import galmevel.model.ChannelInfo;

import java.util.ArrayList;

final class ChannelReloadTask implements Runnable {
    final DownloaderListener owner;

    ChannelReloadTask(DownloaderListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        owner.activity.channelAdapter.getChannels().clear();
        owner.activity.channelAdapter.setChannels((ArrayList<ChannelInfo>)owner.activity.pendingList.clone());
        owner.activity.cpView.reload();
        owner.activity.uiHandler.sendEmptyMessage(MainActivity.DID_RENDER_CHANNEL);
    }
}
