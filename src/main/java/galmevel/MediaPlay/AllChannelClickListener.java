/*
 * Reacts to a click on the all-channel control of a PlayerPanel, working on the panel's shared
 * fields: it logs a tracking event when a tracker exists, then either shows an error dialog or
 * makes the channel adapter current and opens the popup.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.R;
import galmevel.util.UserUtils;

final class AllChannelClickListener implements android.view.View.OnClickListener {

	AllChannelClickListener(PlayerPanel panel)
	{
		super();
		host = panel;
	}

    @Override
    public final void onClick(View view)
    {
        if(host.tracker != null)
            host.tracker.trackEvent("AudioInterface", "AllChannel", (new StringBuilder()).append(" ").append(host.currentItem.name).toString());
        host.allChannelList.requestFocus();
        // Status -100 aborts before the adapter or popup changes.
        if(host.currentItem.status == -100)
        {
            UserUtils.showMessageDialog(host.context, host.context.getString(R.string.can_not_access_to_the_database));
            return;
        }
        if(host.allChannelAdapter == null)
            host.allChannelAdapter = new ChannelListAdapter(host);
        // A non-null requestList result posts message 14.
        if(((GalmevelApplication)host.context.getApplicationContext()).requestList(host.refreshCallback) != null)
            host.handler.sendEmptyMessage(14);
        host.adapter = host.allChannelAdapter;
        host.showAllChannelPopup(view);
    }

    final PlayerPanel host;
}
