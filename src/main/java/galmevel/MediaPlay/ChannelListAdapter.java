/*
 * Supplies the rows of the channel list in a PlayerPanel from a list of ChannelInfo set through
 * setItems. Each row is a horizontal layout built in code with the channel name and, when the
 * panel holds EPG data, the title of that channel's current program.
 */
package galmevel.MediaPlay;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import galmevel.model.ChannelInfo;
import galmevel.model.ProgramDetail;
import galmevel.player.society.R;
import galmevel.util.UserUtils;

import java.util.ArrayList;

final class ChannelListAdapter extends BaseAdapter {

    final PlayerPanel host;
	private ArrayList items;

    ChannelListAdapter(PlayerPanel panel)
    {
        super();
        host = panel;
    }

    @Override
    public final int getCount()
    {
        // An unset list counts as empty, so the list shows no rows before setItems.
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position)
    {
        return items != null ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position)
    {
        return ((ChannelInfo)items.get(position)).id;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewgroup)
    {
        TextView channelText;
        TextView programText;
        // New rows get child ids 1 and 2 so recycled rows can find both text views again below.
        if(view == null)
        {
            channelText = new TextView(host.context);
            channelText.setId(1);
            view = new LinearLayout(host.context);
            ((LinearLayout) view).setOrientation(0);
            ((LinearLayout) view).setBackgroundResource(R.drawable.background_videolist);
            ((LinearLayout) view).addView(channelText);
            programText = new TextView(host.context);
            programText.setId(2);
            android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Left margin of 10 dp in pixels: at a density of 1.5 this is 15.
            layoutparams.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, host.context.getResources().getDisplayMetrics()), 0, 0, 0);
            ((LinearLayout) view).addView(programText, layoutparams);
        } else
        {
            channelText = (TextView)((LinearLayout) view).findViewById(1);
            programText = (TextView)((LinearLayout) view).findViewById(2);
        }
        channelText.setText(((ChannelInfo)items.get(position)).name);
        // Cleared first, since a recycled row may still show another channel's program.
        programText.setText("");
        if(host.epgData != null)
        {
            // Only the first element of the channel's EPG programs is used; a null entry or empty
            // title leaves the text blank, else it reads playing-label, colon, title.
            ProgramDetail program = UserUtils.getEpgPrograms(((ChannelInfo)items.get(position)).id, host.epgData)[0];
            if(program != null && program.title != null && program.title.length() > 0)
            {
                String playing = host.context.getString(R.string.playing);
                programText.setText((new StringBuilder(String.valueOf(playing))).append(":").append(program.title).toString());
            }
        }
        return view;
    }

    public final void setItems(ArrayList arraylist)
    {
        items = arraylist;
    }
}
