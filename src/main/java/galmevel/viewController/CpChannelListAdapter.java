/*
 * Adapter that shows a filtered copy of a channel list. setChannels copies the passing channels
 * into the adapter's own list, which getCount, getItem and getView read. getView reuses each row's
 * ChannelListHolder through the view tag and fills the name and the current title from
 * owner.epgData. It also binds a play listener to a private ChannelInfo copy. Rows are inflated
 * from view_cnllist.
 */
package galmevel.viewController;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ImageView;

import galmevel.model.ChannelInfo;
import galmevel.model.ProgramDetail;
import galmevel.player.society.R;
import galmevel.util.UserUtils;

import java.util.ArrayList;

/**
 * Lists only playable channels and shows each one's first EPG title.
 */
final class CpChannelListAdapter extends BaseAdapter
{

	Context context;
	/**
	 * Null until the first setChannels call; until then getCount reports 0.
	 */
	ArrayList channels;
	final ChannelListController owner;

	public CpChannelListAdapter(ChannelListController controller, Context context)
	{
		super();
		this.channels = null;
		this.owner = controller;
		this.context = context;
	}

	/**
	 * The caller's list is only read, never changed; it must not be null.
	 */
	public final void setChannels(ArrayList list)
	{
		// The list is cleared and refilled in place, never replaced.
		if(this.channels == null)
			this.channels = new ArrayList();
		this.channels.clear();
		// For example, with three channels where one has an empty url and one has status 1, only
		// the third is kept.
		for(int i = 0; i < list.size(); i++)
		{
			ChannelInfo channel = (ChannelInfo)list.get(i);
			// A channel needs a non-empty url and a flag other than 1. The click listener applies
			// the same flag rule.
			if(channel.url != null && channel.url.length() > 0 && channel.status != 1)
				this.channels.add(channel);
		}

	}

	public final ArrayList getChannels()
	{
		return this.channels;
	}

	@Override
	public final int getCount()
	{
		return this.channels != null ? this.channels.size() : 0;
	}

	@Override
	public final Object getItem(int position)
	{
		return this.channels != null ? this.channels.get(position) : null;
	}

	@Override
	public final long getItemId(int position)
	{
		// The id is just the position, so ids shift whenever the filtered list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ChannelInfo channel = new ChannelInfo();
		// The row and its click listener get their own copy, so later edits to the list entry do
		// not reach a bound button.
		channel.copyFrom((ChannelInfo)this.channels.get(position));
		ChannelListHolder holder;
		if(convertView == null)
		{
			// A new row builds its holder once and stores it as the view's tag; recycled rows get
			// it back with getTag instead of searching the views again.
			holder = new ChannelListHolder(this.owner);
			convertView = LayoutInflater.from(this.context).inflate(R.layout.view_cnllist, null);
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout_channellist);
			holder.nameView = (TextView)convertView.findViewById(R.id.channelName);
			holder.playingView = (TextView)convertView.findViewById(R.id.curplayingName);
			holder.playButton = (ImageView)convertView.findViewById(R.id.imageView_Play);
			holder.playingView.setGravity(19);
			holder.nameView.setGravity(19);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ChannelListHolder)convertView.getTag();
			// Clears the recycled title so it does not linger when this channel has no EPG entry.
			holder.playingView.setText("");
		}
		if(position >= this.channels.size())
		{
			// A position past the filtered list yields a null view.
			convertView = null;
		}
		else
		{
			// Without epgData no title is set, so a recycled row keeps the blank that was just
			// cleared.
			if(this.owner.epgData != null)
            {
				convertView.setVisibility(View.VISIBLE);
				// Only the first program returned for the channel is shown, wrapped in 《 》.
				ProgramDetail program = UserUtils.getEpgPrograms(channel.id, this.owner.epgData)[0];
				// A missing or empty title leaves the row's title blank; a title of "News" is
				// shown as "《News》".
				if(program != null && program.title != null && program.title.length() > 0)
				{

					String title = "《" + program.title + "》";
					holder.playingView.setText(title);

				if(this.owner.debugEnabled)
					Log.i(this.owner.logTag, "cnl getView \n"
							+ "text=" + title + " title=" + program.title + program.title.length());
				}
            }

			// A null name is shown as empty, so a recycled row never keeps the previous channel's
			// name.
			if(channel.name != null)
			{
				holder.nameView.setText(channel.name);
			}
			else
			{
				holder.nameView.setText("");
			}

			// A new listener replaces the recycled button's old one, so the button always plays
			// the channel now shown.
			holder.playButton.setOnClickListener(new CpChannelPlayClickListener(this, channel));
		}

		return convertView;
	}

}
