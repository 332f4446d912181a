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

/**
 * Each row shows a channel name and, when EPG data exists, the title now playing on it.
 */
final class ChannelListAdapter extends BaseAdapter {

    final PlayerPanel host;
	/**
	 * Null until setItems is called; until then getCount reports 0 and getItem returns null.
	 */
	private ArrayList items;

    ChannelListAdapter(PlayerPanel playerpanel1)
    {
        this(playerpanel1, ((byte) (0)));
    }

    private ChannelListAdapter(PlayerPanel playerpanel1, byte byte0)
    {
        super();
        host = playerpanel1;
    }

    @Override
    public final int getCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int i)
    {
        return items != null ? items.get(i) : null;
    }

    @Override
    public final long getItemId(int i)
    {
        return ((ChannelInfo)items.get(i)).id;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        TextView textview;
        TextView textview1;
        // Rows are built in code; ids 1 and 2 let a recycled row find its two text views again.
        if(view == null)
        {
            textview = new TextView(host.context);
            textview.setId(1);
            view = new LinearLayout(host.context);
            ((LinearLayout) view).setOrientation(0);
            ((LinearLayout) view).setBackgroundResource(R.drawable.background_videolist);
            ((LinearLayout) view).addView(textview);
            textview1 = new TextView(host.context);
            textview1.setId(2);
            // Width and height are WRAP_CONTENT; unit 1 is dip, so the left margin is 10dp, e.g.
            // 20 px at density 2.0.
            android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-2, -2);
            layoutparams.setMargins((int)TypedValue.applyDimension(1, 10F, host.context.getResources().getDisplayMetrics()), 0, 0, 0);
            ((LinearLayout) view).addView(textview1, layoutparams);
        } else
        {
            view = (LinearLayout)view;
            textview = (TextView)((LinearLayout) view).findViewById(1);
            textview1 = (TextView)((LinearLayout) view).findViewById(2);
        }
        textview.setText(((ChannelInfo)items.get(i)).name);
        // Cleared first because a recycled row may still show the previous channel's program.
        textview1.setText("");
        if(host.epgData != null)
        {
            // Only the first entry returned for the channel is used; a null or empty title leaves
            // the line blank.
            ProgramDetail programdetail = UserUtils.getEpgPrograms(((ChannelInfo)items.get(i)).id, host.epgData)[0];
            if(programdetail != null && programdetail.title != null && programdetail.title.length() > 0)
            {
                String s = host.context.getString(R.string.playing);
                textview1.setText((new StringBuilder(String.valueOf(s))).append(":").append(programdetail.title).toString());
            }
        }
        return view;
    }

    /**
     * Keeps the caller's list itself.
     */
    public final void setItems(ArrayList arraylist)
    {
        items = arraylist;
    }
}
