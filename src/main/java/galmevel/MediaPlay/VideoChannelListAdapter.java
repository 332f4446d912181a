/*
 * Adapter behind the video controls' channel lists. Each row is a horizontal LinearLayout of two
 * TextViews: the channel name and, when the controller has programInfo, the program now playing on
 * that channel, looked up by channel id. Rows are built in code with child ids 1 and 2 and reused
 * through convertView. setItems may swap the item list at any time.
 */
package galmevel.MediaPlay;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import galmevel.model.ChannelInfo;
import galmevel.model.EpgProgram;
import galmevel.player.society.R;
import galmevel.util.UserUtils;

import java.util.ArrayList;

/** 频道列表适配器 */
final class VideoChannelListAdapter extends BaseAdapter {
    /**
     * Holds ChannelInfo entries; null until setItems, and getCount reports 0 meanwhile.
     */
    private ArrayList items;
    /**
     * Supplies the context for building rows and the programInfo read on every getView.
     */
    final ChannelVideoController controller;

    VideoChannelListAdapter(ChannelVideoController controller) {
        super();
        this.controller = controller;
    }

    /**
     * 设置适配器需要的特殊数据
     *
     * @param items 频道列表
     */
    public final void setItems(ArrayList items) {
        // The list is kept by reference, so callers must call notifyDataSetChanged afterwards, as
        // ChannelVideoHandler does.
        this.items = items;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int position) {
        // A position at or past the list size throws IndexOutOfBoundsException.
        return items == null ? null : items.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position) {
        // Unlike getCount and getItem, there is no null guard; calling this before setItems throws
        // NullPointerException.
        return ((ChannelInfo) items.get(position)).id;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout container;
        TextView tvChannel;
        TextView tvProgram;

        // A recycled view is taken to be a row built below, with children of id 1 and 2. A view of
        // any other shape fails the cast or lookup.
        if (convertView != null) {
            container = (LinearLayout) convertView;
            // Ids 1 and 2 are looked up inside this row only, so each row finds its own children.
            tvChannel = (TextView) container.findViewById(1);
            tvProgram = (TextView) container.findViewById(2);
        } else {
            // A new row: the name view first, then the program view with a left margin.
            container = new LinearLayout(controller.context);
            container.setOrientation(LinearLayout.HORIZONTAL);
            // Set only when a row is created; recycled rows keep it.
            container.setBackgroundResource(R.drawable.background_videolist);
            tvChannel = new TextView(controller.context);
            tvChannel.setId(1);
            // The name view keeps default wrap params and has no margin.
            container.addView(tvChannel);

            tvProgram = new TextView(controller.context);
            tvProgram.setId(2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10 dp left margin converted to pixels; at density 2.0 that is 20 px.
            final int margin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, controller.context
                            .getResources().getDisplayMetrics());
            params.setMargins(margin, 0, 0, 0);
            container.addView(tvProgram, params);
        }

        tvChannel.setText(((ChannelInfo) items.get(position)).name);
        // Cleared first so a recycled row never keeps the previous channel's program text.
        tvProgram.setText("");

        if (controller.programInfo != null) {
            // Looks up the programs for this row's channel id. The first entry is read as the
            // current one, so the result needs at least one element.
            EpgProgram[] programs = UserUtils.getEpgPrograms(((ChannelInfo) items
                    .get(position)).id, controller.programInfo);
            EpgProgram curProgram = programs[0];

            // Shown only for a current entry with a non-empty name, as the playing label, a colon
            // and the name.
            if (curProgram != null
                    && curProgram.title != null
                    && curProgram.title.length() > 0) {
                String strCur = controller.context.getString(R.string.playing);
                // No space follows the colon; the label and title are joined directly.
                tvProgram.setText(strCur + ":"
                        + curProgram.title);
            }
        }

        // The same container is returned whether it was new or recycled.
        return container;
    }

}
