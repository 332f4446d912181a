/*
 * Binds list rows for HomeController's channel lists: each row shows the channel name, the current
 * programme title taken from the owner's EPG data when it is loaded, and a play button. The button
 * gets a ChannelClickListener holding a copy of the row's ChannelInfo, so clicks go back to
 * HomeController.play. The channel list can be swapped with setChannels, after which the caller
 * must notify the adapter.
 */
package galmevel.viewController;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import galmevel.model.ChannelInfo;
import galmevel.model.ProgramDetail;
import galmevel.player.society.R;
import galmevel.util.UserUtils;

import java.util.ArrayList;

final class ChannelListAdapter extends BaseAdapter {

	final HomeController owner;
	private Context context;
	private ArrayList channels;

	ChannelListAdapter(HomeController instance, Context context, ArrayList channels) {
		this.owner = instance;
		this.channels = channels;
		this.context = context;
	}

	/**
	 * Replaces the backing list without notifying; callers such as ListRefresher call
	 * notifyDataSetChanged afterwards.
	 */
	public final void setChannels(ArrayList channels) {
		this.channels = channels;
	}

	public final int getCount() {
		if (this.channels != null) {
			return this.channels.size();
		} else {
			return 0;
		}
	}

	public final Object getItem(int position) {
		// With no list loaded this returns Integer 0 rather than a ChannelInfo.
		return this.channels != null ? this.channels.get(position) : Integer.valueOf(0);
	}

	public final long getItemId(int position) {
		return 0L;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (position > this.channels.size()) {
			return null;
		} else {
			// The listener gets its own copy, so later changes to the list element do not affect
			// what a click plays.
			ChannelInfo channelinfo = new ChannelInfo();
			channelinfo.copyFrom((ChannelInfo) this.channels.get(position));
			if (convertView == null) {
				// Rows are inflated only when the list has no recycled view to hand over.
				convertView = LayoutInflater.from(this.context).inflate(R.layout.vhome_listview, null);
			}

			TextView channelNameText = (TextView) convertView.findViewById(R.id.channelname_text_vhomelist);
			TextView cpText = (TextView) convertView.findViewById(R.id.cp_text_vhomelist);
			Button playButton = (Button) convertView.findViewById(R.id.plyer_text_vhomelist);
			channelNameText.setText(channelinfo.name);
			// Without EPG data the programme text is left untouched.
			if (this.owner.epgData != null) {
				ProgramDetail[] programDetails = UserUtils.getEpgPrograms(channelinfo.id, this.owner.epgData);
				// Only the first entry returned for the channel id is used as the programme to
				// display.
				ProgramDetail programDetail = programDetails[0];
				if (programDetail != null && programDetail.title != null && programDetail.title.length() > 0) {
					// A title such as News is shown as 《News》; an empty or missing title clears
					// the text.
					cpText.setText("《" + programDetail.title + "》");
				} else {
					cpText.setText("");
				}
			}
			// Keeping the button unfocusable leaves focus and item clicks with the list row
			// itself.
			playButton.setFocusable(false);
			playButton.setOnClickListener(new ChannelClickListener(this, channelinfo));
			return convertView;
		}
	}
}
