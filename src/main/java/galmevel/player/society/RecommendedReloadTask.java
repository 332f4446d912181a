/*
 * A Runnable that moves activity.pendingList into mainView and then sends DID_RENDER_CHANNEL to
 * the UI handler. Because the message is sent last, the render notice always follows the list
 * update.
 */
package galmevel.player.society;

import galmevel.model.ChannelInfo;

import java.util.ArrayList;

final class RecommendedReloadTask implements Runnable {
    final DownloaderListener owner;

    RecommendedReloadTask(DownloaderListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        // For cp 999999, mainView shares the adapter's copy. Otherwise it holds pendingList
        // itself, which the next channel download clears and refills.
        if (owner.activity.channelAdapter.getCpId() == MainActivity.ID_RECOMMAND_CP) {
            // The adapter's old list is emptied in place before being replaced, so anyone still
            // holding that object sees it empty.
            owner.activity.channelAdapter.getChannels().clear();
            owner.activity.channelAdapter.setChannels(
                    (ArrayList<ChannelInfo>) owner.activity.pendingList.clone());
            owner.activity.mainView.setChannels(owner.activity.channelAdapter.getChannels());
        } else {
            owner.activity.mainView.setChannels(owner.activity.pendingList);
        }
        owner.activity.uiHandler.sendEmptyMessage(MainActivity.DID_RENDER_CHANNEL);
    }
}
